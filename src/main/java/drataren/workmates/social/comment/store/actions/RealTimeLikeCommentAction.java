/*
 * Applies a like or unlike received in real time to a comment already in the store, then re-adds
 * it to the state with a fresh lastChanged.
 */
package drataren.workmates.social.comment.store.actions;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeLikeCommentAction extends ActionBase<SocialStore.State> {
    protected final String commentId;
    protected final String socialId;
    protected final boolean isLikeComment;

    public RealTimeLikeCommentAction(String socialId, String commentId, boolean isLikeComment) {
        this.socialId = socialId;
        this.commentId = commentId;
        this.isLikeComment = isLikeComment;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // A comment that is not in the store is ignored.
        SocialComment searchComment = state.model().getSocialCommentById(socialId, commentId);
        if (searchComment != null) {
            // A like adds one and an unlike removes one but never goes below zero: 3 with a like
            // gives 4, and 0 with an unlike stays 0.
            searchComment.likeCount = isLikeComment ? searchComment.likeCount + 1 : Math.max(0, searchComment.likeCount - 1);
            searchComment.lastChanged = new Date();
            state.addComment(socialId, searchComment);
        }
    }
}
