/*
 * Marks one notification read on the server, then in the InAppNotificationStore state. The id
 * given to the constructor builds the request URL and is later matched against the held
 * notifications. The store changes only when the response is non-null and successful.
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

public class MarkReadNotificationAction extends AsyncActionBase<InAppNotificationStore.State, Boolean> {
    /**
     * The same id is used both for the URL and for the local lookup in markRead.
     */
    private final String _notificationId;

    public MarkReadNotificationAction(String notificationId) {
        _notificationId = notificationId;
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getMarkReadNotificationUrl(_notificationId), null)
                .map((HttpResult<String> result) -> result != null && result.isSuccess());
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, Boolean isSuccess) {
        // markRead matches by id. An id that is not held changes no flag, but the list is still
        // republished.
        if (isSuccess)
            state.markRead(_notificationId);
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }
}
