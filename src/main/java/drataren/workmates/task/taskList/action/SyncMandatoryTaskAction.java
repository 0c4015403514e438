/*
 * Fetches the list of mandatory tasks from the web API and writes it into the TaskStore state. The
 * base class obtains the list from backgroundExecutor, then passes it to applyChangeOnBackground
 * along with the state of the store that getStore returns.
 */
package drataren.workmates.task.taskList.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncMandatoryTaskAction extends AsyncActionBase<TaskStore.State, List<Task>> {
    @Override
    protected Observable<List<Task>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<Task> type at runtime, so the
        // JSON is parsed into Task objects and not into raw maps.
        Type refType = new TypeToken<List<Task>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(refType, WebApiUrl.getMandatoryTaskUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, List<Task> result) {
        state.updateMandatoryTask(result);
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

}
