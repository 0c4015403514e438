/*
 * Fetches the time-off types for the employee id given at construction and stores them under that
 * id. backgroundExecutor issues a GET on the employee's time-off type URL, which Gson reads as a
 * list of TimeOffTypeItem. applyChangeOnBackground passes the result and the same id to
 * updateCurrentType.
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
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

/**
 * Loads the time-off types one employee may request into TimeOffStore.
 */
public class SyncTimeOffTypeAction extends AsyncActionBase<TimeOffStore.State, List<TimeOffTypeItem>> {
    /**
     * Used both in the URL and as the storage key, so the stored types belong to the employee that
     * was requested.
     */
    private final String _employeeId;

    public SyncTimeOffTypeAction(String employeeId) {
        _employeeId = employeeId;
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<List<TimeOffTypeItem>> backgroundExecutor() {
        // The TypeToken subclass keeps the generic List<TimeOffTypeItem> type for Gson.
        Type type = new TypeToken<List<TimeOffTypeItem>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getTimeOffTypeUrl(_employeeId), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<TimeOffTypeItem> result) {
        // The result is passed on unchecked, null included.
        state.updateCurrentType(_employeeId, result);
    }
}
