/*
 * Fetches the signed-in user's time-off balances from the server and writes them into
 * TimeOffStore's state. backgroundExecutor builds the GET request, and applyChangeOnBackground
 * stores the list it yields; when time off is disabled in settings, no request is built.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

/**
 * Loads the signed-in user's balances into TimeOffStore.
 */
public class SyncBalanceAction extends AsyncActionBase<TimeOffStore.State, List<BalanceItem>> {
    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<List<BalanceItem>> backgroundExecutor() {
        // Time off off in settings: null instead of a request.
        if (!SettingStore.instance.isTimeOffEnabled()) return null;

        // The anonymous TypeToken subclass keeps the generic List<BalanceItem> type, so Gson can
        // parse the JSON array into BalanceItem objects rather than plain maps.
        Type type = new TypeToken<List<BalanceItem>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getTimeOffBalanceUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<BalanceItem> result) {
        // A failed request gives null, which keeps the balances already stored.
        if (result != null) state.updateBalances(result);
    }
}
