/*
 * Fetches the current user's time-off leave as a single TimeOffLeave and stores it in the time-off
 * state through updateTimeOffLeave. The request is skipped entirely when the time-off setting is
 * disabled.
 */
package drataren.workmates.timeOff.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncTimeOffLeaveAction extends AsyncActionBase<TimeOffStore.State, TimeOffLeave> {
    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<TimeOffLeave> backgroundExecutor() {
        // Returns null rather than an Observable when time off is disabled, the same guard
        // SyncFutureLeaveAction uses.
        if (!SettingStore.instance.isTimeOffEnabled()) return null;

        // This uses the get overload that takes a boolean and a Class rather than a Gson Type,
        // since TimeOffLeave is not a generic type.
        return NetworkHelper.rxNetwork.get(true, TimeOffLeave.class, WebApiUrl.getTimeOffLeaveUrl(), new TimeOffLeave());
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, TimeOffLeave models) {
        state.updateTimeOffLeave(models);
    }
}
