package drataren.workmates.social.comment.store.actions;

import drataren.workmates.social.models.SocialComment;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

/**
 * Reloads a post's comments when the live channel reports a new one, then the post itself so its
 * comment count follows.
 */
public class RealTimeSyncCommentAction extends SyncCommentListAction {
    public RealTimeSyncCommentAction(String groupId, String socialId, int page, boolean isNewer, boolean isRefresh) {
        super(groupId, socialId, null, page, isNewer, isRefresh);
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, PagingResult<SocialComment> result) {
        super.applyChangeOnBackground(state, result);
        new SyncSocialItemAction(groupId, socialId, false).start();
    }
}
