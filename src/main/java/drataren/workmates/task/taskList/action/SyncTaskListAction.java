/*
 * Fetches one page of tasks for the task list and merges it into TaskStore. backgroundExecutor
 * reads the current store model to pick the page to request, usually turns a loading flag on, and
 * sends the request. applyChangeOnBackground turns the flag off and passes the page, with the same
 * parameters, to updateTaskState. onError also turns the flag off, so a failed sync does not leave
 * it on.
 */
package drataren.workmates.task.taskList.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskResult;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncTaskListAction extends ReadyStateAsyncActionBase<TaskStore.State, TaskStore.Model, TaskResult<Task>> {

    /**
     * Changed in backgroundExecutor before the URL is built, so the same object later given to
     * updateTaskState carries the page index that was requested.
     */
    protected final SyncTaskListParam syncParams;

    public SyncTaskListAction(SyncTaskListParam syncParams) {
        this.syncParams = syncParams;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, TaskResult<Task> result) {
        new UpdateLoadingAction(false).start();
        state.updateTaskState(result, syncParams);
    }

    @Override
    protected Observable<TaskResult<Task>> backgroundExecutor(TaskStore.Model model) {
        // A LoadMore request does not switch the loading flag on; every other load type does.
        if (syncParams.loadType != LoadType.LoadMore) {
            new UpdateLoadingAction(true).start();
        }

        // lastSyncDate is cleared before these params are used to build the request URL.
        syncParams.lastSyncDate = null;
        ImmutableSet<Task> tasks;
        // A filtered search counts the tasks in the search cache; otherwise the main cache for the
        // selected status is counted.
        if (syncParams.filterValue.isFilter()) {
            tasks = model.getSearchCacheTask();
        } else {
            tasks = model.getMainCacheTask(syncParams.filterValue.taskStatus);
        }
        // Latest always requests page 0. Other load types derive the index from the number of
        // tasks already cached, with zero when there is no cache, divided by pageSize.
        syncParams.pageIndex = syncParams.loadType == LoadType.Latest ? 0 :
                (int) Math.ceil((tasks != null ? tasks.size() : 0) / syncParams.pageSize);
        return processSyncTask(syncParams);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable exception, int repeatCount) {
        new UpdateLoadingAction(false).start();
        return super.onError(exception, repeatCount);
    }

    protected Observable<TaskResult<Task>> processSyncTask(SyncTaskListParam taskParams) {
        String url = WebApiUrl.getTaskUrl(taskParams);
        Type refType = new TypeToken<TaskResult<Task>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(refType, url, new TaskResult<Task>());
    }
}
