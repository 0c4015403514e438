/*
 * Writes a single task into TaskStore's State. The task is fixed at construction, getStore
 * resolves the TaskStore through StoreFactory, and applyChange passes the task to
 * updateTaskDetail.
 */
package drataren.workmates.task.taskList.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

/**
 * Puts a task the server returned after a change into TaskStore's details.
 */
public class UpdateTaskDetailAction extends ActionBase<TaskStore.State> {
    private final Task _task;

    public UpdateTaskDetailAction(Task task) {
        _task = task;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state) {
        // There is no null check, so whatever task the constructor received reaches
        // updateTaskDetail unchanged.
        state.updateTaskDetail(_task);
    }
}
