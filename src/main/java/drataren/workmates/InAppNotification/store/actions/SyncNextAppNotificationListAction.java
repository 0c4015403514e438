/*
 * Fetches the page that follows a given anchor notification by passing the anchor id and false to
 * the URL builder, and reuses the base class's append merge.
 */
package drataren.workmates.InAppNotification.store.actions;

import drataren.workmates.shared.business.WebApiUrl;

public class SyncNextAppNotificationListAction extends SyncInAppNotificationListAction {
    /**
     * Id of the notification the next page is fetched relative to, fixed at construction.
     */
    private final String _anchorId;
    public SyncNextAppNotificationListAction(String anchorId) {
        _anchorId = anchorId;
    }

    @Override
    protected String getUrl() {
        return WebApiUrl.getAllNotification(_anchorId, false);
    }
}
