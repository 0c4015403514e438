/*
 * Applies a given Task to TaskStore without a request. It uses the same updateTimeOffDetail call
 * that SyncTimeOffDetailAction makes after its fetch, so both write the entry for a given id.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

/**
 * Puts a time-off request the server returned after a change into TaskStore, under its id.
 */
public class UpdateTimeOffDetailAction extends ActionBase<TaskStore.State> {
    private final String _timeOffId;
    private final Task _task;

    public UpdateTimeOffDetailAction(String timeOffId, Task task) {
        _timeOffId = timeOffId;
        // Both values are kept until applyChange, the only place they are read.
        _task = task;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state) {
        state.updateTimeOffDetail(_timeOffId, _task);
    }
}
