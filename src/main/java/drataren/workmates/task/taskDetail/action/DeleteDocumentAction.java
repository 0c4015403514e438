/*
 * Sends a delete for the task's attachment through rxNetwork and, when the result reports success,
 * removes the document from TaskStore's state. Both steps use the same task and resource ids.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

/**
 * Deletes a document from a task on the server, then from the task in TaskStore.
 */
public class DeleteDocumentAction extends AsyncActionBase<TaskStore.State, HttpResult<String>> {
    private final String _taskId;
    private final String _resourceId;

    public DeleteDocumentAction(String taskId, String resourceId) {
        _taskId = taskId;
        _resourceId = resourceId;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<HttpResult<String>> backgroundExecutor() {
        return NetworkHelper.rxNetwork.delete(WebApiUrl.getDeleteAttachmentUrl(_taskId, _resourceId));
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, HttpResult<String> result) {
        // A null or failed result leaves the store unchanged, so the document stays listed when
        // the server did not delete it.
        if (result != null && result.isSuccess()) state.removeDocument(_taskId, _resourceId);
    }
}
