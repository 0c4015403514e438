/*
 * Fetches the task widget counts from the web API, deserializes them into a TaskWidgetModel and
 * writes them into the TaskWidgetStore, leaving the store unchanged when the request does not
 * succeed.
 */
package drataren.workmates.dashboard.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.dashboard.models.TaskWidgetModel;
import drataren.workmates.dashboard.store.TaskWidgetStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncTaskWidgetAction extends AsyncActionBase<TaskWidgetStore.State,TaskWidgetModel> {
    @Override
    protected StoreBase<TaskWidgetStore.State> getStore() {
        return StoreFactory.get(TaskWidgetStore.class);
    }

    @Override
    protected Observable<TaskWidgetModel> backgroundExecutor(){
        return NetworkHelper.rxNetwork.get(WebApiUrl.getTaskWidgetUrl())
                .map(new Func1<HttpResult<String>, TaskWidgetModel>() {
                    @Override
                    public TaskWidgetModel call(HttpResult<String> httpResult) {
                        // A failed HTTP result becomes null rather than an error, so the stream
                        // still emits and applyChangeOnBackground decides whether anything is
                        // applied.
                        return httpResult.isSuccess()?JsonHelper.deSerialize(TaskWidgetModel.class,httpResult.data,new TaskWidgetModel()):null;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(TaskWidgetStore.State state, TaskWidgetModel data) {
        // Null means the request did not succeed; skipping the update keeps the counts the store
        // already held.
        if(data != null) {
            state.updateTaskWidget(data);
        }
    }
}
