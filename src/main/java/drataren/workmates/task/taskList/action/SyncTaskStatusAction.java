/*
 * Downloads a map of task statuses, string to string, from the web API and stores it in TaskStore
 * when the response is not null. This action does not fall back to the base error policy: any
 * thrown error pauses it, and a null error completes it.
 */
package drataren.workmates.task.taskList.action;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncTaskStatusAction extends AsyncActionBase<TaskStore.State, Map<String, String>>
        implements Serializable {

    @Override
    protected Observable<Map<String, String>> backgroundExecutor() {
        Type refType = new TypeToken<Map<String, String>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(refType, WebApiUrl.getTaskStatusUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Map<String, String> result) {
        // A null map leaves the stored statuses unchanged.
        if (result != null) {
            state.updateTaskStatus(result);
        }
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable exception, int repeatCount) {
        // Returns PAUSE for every non-null exception, whatever repeatCount is.
        return exception != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
