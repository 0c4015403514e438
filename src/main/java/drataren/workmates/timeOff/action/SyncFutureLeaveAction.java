/*
 * Loads the paged list of upcoming leave items, numbers each item by its position in the server's
 * reply, and stores the list in the time-off state. No request is made when the time-off setting
 * is off.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncFutureLeaveAction extends AsyncActionBase<TimeOffStore.State, PagingResult<FutureLeaveItem>> {
    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<PagingResult<FutureLeaveItem>> backgroundExecutor() {
        Type type = new TypeToken<PagingResult<FutureLeaveItem>>() {
        }.getType();

        // When time off is disabled, this returns null instead of an Observable, so no network
        // call is built.
        if (!SettingStore.instance.isTimeOffEnabled()) return null;

        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getTimeOffFutureLeaveUrl(), new PagingResult<FutureLeaveItem>());
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, PagingResult<FutureLeaveItem> result) {
        // sortOrder records the server's order: 0 for the first item, 1 for the second, and so on.
        // TimeOffHelper.sortFutureLeave compares on this field, so it restores that order.
        if (!CollectionHelper.isEmpty(result.items)) {
            int i = 0;

            for (FutureLeaveItem item : result.items) {
                item.sortOrder = i++;
            }
        }

        // This runs whether or not items is empty, so an empty list also reaches the state.
        state.updateFutureLeaves(result.items);
    }
}
