/*
 * Fetches one employee's time-off balances and stores them under that employee's id.
 * backgroundExecutor builds a GET on the employee balance URL, which Gson reads as a list of
 * BalanceItem. applyChangeOnBackground then passes the result, with the same id, to
 * updateCurrentBalance.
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
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

/**
 * Loads one employee's balances into TimeOffStore.
 */
public class SyncEmployeeBalanceAction extends AsyncActionBase<TimeOffStore.State, List<BalanceItem>> {
    private final String _employeeId;

    public SyncEmployeeBalanceAction(String employeeId) {
        _employeeId = employeeId;
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<List<BalanceItem>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<BalanceItem> type, which a plain
        // class literal would erase.
        Type type = new TypeToken<List<BalanceItem>>() {
        }.getType();
        // There is no settings check here, so the request is built even when time off is disabled.
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getEmployeeBalanceUrl(_employeeId), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<BalanceItem> result) {
        // The result reaches updateCurrentBalance without a check, null included.
        state.updateCurrentBalance(_employeeId, result);
    }
}
