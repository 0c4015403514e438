/*
 * Applies a delete pushed by the live channel to SocialStore. applyChange removes the comment from
 * state, then starts an UpdateCommentCountAction with -1 for that post in the given group.
 */
package drataren.workmates.social.comment.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.actions.UpdateCommentCountAction;
import drataren.workmates.social.timeline.store.SocialStore;

/**
 * Drops a comment the live channel reports deleted, and lowers its post's count.
 */
public class RealTimeDeleteCommentAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final String socialId;
    protected final String commentId;

    public RealTimeDeleteCommentAction(String groupId, String socialId, String commentId) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.commentId = commentId;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // Only a cached comment is removed and counted. An unknown or already removed comment
        // leaves both state and the count alone, so a repeated delete never lowers the count
        // twice.
        if (state.isCommentInCached(socialId, commentId)) {
            state.removeComment(socialId, commentId);
            new UpdateCommentCountAction(groupId, socialId, -1).start();
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
