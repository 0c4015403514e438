/*
 * Loads the details of one task by id and stores them in TaskStore. The response is mapped to a
 * Task or to null, and that value, null included, is handed to updateTaskDetail. On an HTTP
 * failure the action also records why, so a caller can read the reason from getErrorType after the
 * action has run.
 */
package drataren.workmates.task.taskList.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncTaskDetailAction extends AsyncActionBase<TaskStore.State, Task> {

    protected final String taskId;
    /**
     * Set only inside the response mapping, which runs in the background work. Being transient, it
     * is skipped by Java serialization.
     */
    protected transient SyncTaskErrorType errorType;

    public SyncTaskDetailAction(String taskId) {
        this.taskId = taskId;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<Task> backgroundExecutor() {
        return NetworkHelper.rxNetwork.get(WebApiUrl.getTaskDetailUrl(taskId)).
                map(new Func1<HttpResult<String>, Task>() {
                    @Override
                    public Task call(HttpResult<String> result) {
                        // A null result yields a null Task and leaves errorType as it was.
                        if (result == null) {
                            return null;
                        } else if (result.isSuccess()) {
                            return JsonHelper.deSerializeUTC(Task.class, result.data, null);
                        } else {
                            // Status 403 maps to VIEW_TASK, 400 to NOT_EXIST and 404 to NOT_FOUND.
                            // Any other failure code, such as 500, sets errorType to null.
                            errorType = result.responseCode == 403 ? SyncTaskErrorType.VIEW_TASK :
                                    result.responseCode == 400 ? SyncTaskErrorType.NOT_EXIST :
                                            result.responseCode == 404 ? SyncTaskErrorType.NOT_FOUND : null;
                            return null;
                        }
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Task result) {
        state.updateTaskDetail(result);
    }

    public String getTaskId() {
        return taskId;
    }

    public SyncTaskErrorType getErrorType() {
        return errorType;
    }
}
