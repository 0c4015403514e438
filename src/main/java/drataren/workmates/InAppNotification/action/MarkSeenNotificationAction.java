/*
 * Tells the server that the notifications were seen. The HTTP result is mapped to a success flag,
 * and on success the store's unseen count is set to zero. A null or failed response leaves the
 * count as it was.
 */
package drataren.workmates.InAppNotification.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * The user has seen the list: the unseen count goes to zero.
 */
public class MarkSeenNotificationAction extends AsyncActionBase<InAppNotificationStore.State, Boolean> {
    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getMarkSeenNotificationUrl(), null)
                .map((HttpResult<String> result) -> result != null && result.isSuccess());
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, Boolean isSuccess) {
        // Only the unseen count is reset. The read flags of the notifications themselves are
        // untouched.
        if (isSuccess)
            state.updateUnseenCount(0);
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }
}
