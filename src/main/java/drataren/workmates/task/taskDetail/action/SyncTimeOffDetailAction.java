/*
 * Fetches a time-off request as a Task from its detail url and stores it in TaskStore's state
 * under the id it was fetched with.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

/**
 * Loads a time-off request, in the task shape, into TaskStore's time-off details.
 */
public class SyncTimeOffDetailAction extends AsyncActionBase<TaskStore.State, Task> {
    /**
     * Protected and final: set once, and used both to build the url and as the store key.
     */
    protected final String timeOffId;

    public SyncTimeOffDetailAction(String timeOffId) {
        this.timeOffId = timeOffId;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<Task> backgroundExecutor() {
        return NetworkHelper.rxNetwork.get(true, Task.class, WebApiUrl.getTimeOffRequestDetailUrl(timeOffId), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Task result) {
        // The result is stored as it arrives, under the same id that built the url.
        state.updateTimeOffDetail(timeOffId, result);
    }
}
