/*
 * Fetches notifications relative to an anchor id, turning loading on before the request. Unlike
 * the other sync actions, it replaces the store's whole notification list with the returned page
 * instead of appending to it.
 */
package drataren.workmates.InAppNotification.store.actions;

import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.social.models.Notification;

import rx.Observable;

public class SyncPreviousAppNotificationListAction extends SyncInAppNotificationListAction {
    private final String _anchorId;
    public SyncPreviousAppNotificationListAction(String anchorId) {
        _anchorId = anchorId;
    }

    @Override
    protected Observable<PagingResult<Notification>> backgroundExecutor() {
        new UpdateLoadingAction(true).start();
        return super.backgroundExecutor();
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, PagingResult<Notification> data) {
        // The base merge is not called, so this override clears the loading flag itself.
        new UpdateLoadingAction(false).start();

        if (data != null) {
            // setNotifications swaps in the returned items as the whole list, so anything loaded
            // earlier is dropped.
            state.setNotifications(data.items);
            state.setHasMoreItems(data.itemsLeft);
        }
    }

    @Override
    protected String getUrl() {
        // The anchor id is passed both as the first argument and again as the third.
        return WebApiUrl.getAllNotification(_anchorId, true, _anchorId);
    }
}
