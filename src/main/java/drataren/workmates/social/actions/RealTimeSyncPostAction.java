package drataren.workmates.social.actions;

import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

/**
 * Reloads a post whose settings the live channel reports changed.
 */
public class RealTimeSyncPostAction extends SyncSocialItemAction {
    public RealTimeSyncPostAction(String groupId, String socialId) {
        super(groupId, socialId, false);
    }
}
