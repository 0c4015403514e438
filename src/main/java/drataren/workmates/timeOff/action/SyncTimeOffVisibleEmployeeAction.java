/*
 * Fetches a list of employee ids from the visible-employee URL and stores it through
 * updateVisibleEmployee. The request is built without a settings check, and Gson reads the
 * response as a plain list of strings.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

/**
 * Loads the ids of the employees the signed-in user may file time off for into TimeOffStore.
 */
public class SyncTimeOffVisibleEmployeeAction extends AsyncActionBase<TimeOffStore.State, List<String>> {
    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<List<String>> backgroundExecutor() {
        // The TypeToken subclass keeps the List<String> element type, which a raw class literal
        // would lose.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getVisibleEmployeeUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<String> result) {
        // A null result is not filtered and reaches updateVisibleEmployee as is.
        state.updateVisibleEmployee(result);
    }
}
