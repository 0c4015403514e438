/*
 * Loads one page of in-app notifications from the server and merges it into the notification
 * store. Subclasses supply only the URL, and some also reshape the loading or merge steps. The
 * request runs in the background, the parsed page is applied to the store state, and both the
 * success path and the error path post an action that clears the loading flag.
 */
package drataren.workmates.InAppNotification.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Notification;

import rx.Observable;

public abstract class SyncInAppNotificationListAction extends AsyncActionBase<InAppNotificationStore.State, PagingResult<Notification>> {
    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, PagingResult<Notification> data) {
        // The loading flag is cleared before the null check, so a request that yields no page
        // still ends the loading state.
        new UpdateLoadingAction(false).start();

        if (data != null) {
            // New items are added to the existing list rather than replacing it, and the store is
            // told from the page's itemsLeft whether more pages remain.
            state.addNotifications(data.items, false);
            state.setHasMoreItems(data.itemsLeft);
        }
    }

    @Override
    protected Observable<PagingResult<Notification>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the full generic type PagingResult<Notification>
        // past erasure, so the items can be deserialized as Notification objects; an empty
        // PagingResult is passed as the fallback value.
        Type dataType = new TypeToken<PagingResult<Notification>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(dataType, getUrl(), new PagingResult<>());
    }

    @Override
    protected ErrorDecision onError(Throwable t, int retryCount) {
        // A failed request must also clear the flag, or the store would stay in the loading state;
        // retry handling is left to the base class.
        new UpdateLoadingAction(false).start();

        return super.onError(t, retryCount);
    }

    protected abstract String getUrl();
}
