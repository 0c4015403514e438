/*
 * Requests the task application list from its url, passing a Gson TypeToken type for
 * List<ApplicationType>, and hands the result to the store state's updateApplications.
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
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.store.TaskApplicationStore;

import rx.Observable;

/**
 * Loads the applications the user has tasks from into TaskApplicationStore.
 */
public class SyncTaskApplicationAction extends AsyncActionBase<TaskApplicationStore.State, List<ApplicationType>> {
    @Override
    protected StoreBase<TaskApplicationStore.State> getStore() {
        return StoreFactory.get(TaskApplicationStore.class);
    }

    @Override
    protected Observable<List<ApplicationType>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the element type ApplicationType, which
        // List.class alone would lose to erasure.
        Type type = new TypeToken<List<ApplicationType>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getTaskApplicationUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskApplicationStore.State state, List<ApplicationType> result) {
        // The list is handed over as received.
        state.updateApplications(result);
    }
}
