/*
 * Fetches the recent time-off result and stores it through updateTimeOffRecent. backgroundExecutor
 * first asks SettingStore whether time off is enabled. Only then does it build the GET on the
 * recent-requests URL, which Gson reads as a DetectResult of TimeOffRequestItem.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

/**
 * Loads the signed-in user's latest time-off request, and the request count, into TimeOffStore.
 */
public class SyncTimeOffRecentAction extends AsyncActionBase<TimeOffStore.State, DetectResult<TimeOffRequestItem>> {
    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<DetectResult<TimeOffRequestItem>> backgroundExecutor() {
        // Returning null means no Observable is built, so no request goes out while time off is
        // disabled.
        if (!SettingStore.instance.isTimeOffEnabled()) return null;

        Type type = new TypeToken<DetectResult<TimeOffRequestItem>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getTimeOffRecentUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, DetectResult<TimeOffRequestItem> result) {
        // There is no null check here, so the result reaches updateTimeOffRecent exactly as
        // received.
        state.updateTimeOffRecent(result);
    }
}
