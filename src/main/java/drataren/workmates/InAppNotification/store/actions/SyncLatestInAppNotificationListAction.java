/*
 * Fetches the newest page of notifications, with no anchor id and the flag set to true. It turns
 * the loading flag on before the request, appends the result through the base merge, and then
 * starts an action that marks notifications as seen.
 */
package drataren.workmates.InAppNotification.store.actions;

import drataren.workmates.InAppNotification.action.MarkSeenNotificationAction;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.social.models.Notification;

import rx.Observable;

public class SyncLatestInAppNotificationListAction extends SyncInAppNotificationListAction {
    @Override
    protected String getUrl() {
        return WebApiUrl.getAllNotification(null, true);
    }

    @Override
    protected Observable<PagingResult<Notification>> backgroundExecutor() {
        // Loading is switched on here, before the base builds the request, so the flag is already
        // set while the request runs.
        new UpdateLoadingAction(true).start();
        return super.backgroundExecutor();
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, PagingResult<Notification> data) {
        super.applyChangeOnBackground(state, data);

        // Runs only after the base has merged the page into the state.
        new MarkSeenNotificationAction().start();
    }
}
