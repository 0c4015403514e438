/*
 * Adds a signed delta to a post's comment count and writes the post back to the social store. The
 * post is looked up in the group's list first and then in the null-keyed feed, and nothing happens
 * if neither has it. The count never goes below zero, and `lastChanged` is stamped so the change
 * is visible.
 */
package drataren.workmates.social.actions;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdateCommentCountAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final String socialId;
    protected final int updateCount;

    public UpdateCommentCountAction(String groupId, String socialId, int updateCount) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.updateCount = updateCount;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        boolean hasGroup = !StringHelper.isEmpty(groupId);
        SocialItem originalPost = state.model().getSocialItemById(groupId, socialId);
        // A group post may only be present in the null-keyed feed, so that list is searched next.
        if (hasGroup && originalPost == null)
            originalPost = state.model().getSocialItemById(null, socialId);

        if (originalPost == null)
            return;

        // The count is clamped at zero, so a count of 1 with a delta of -3 becomes -2 and then 0.
        originalPost.commentCount += this.updateCount;
        if (originalPost.commentCount < 0)
            originalPost.commentCount = 0;

        originalPost.lastChanged = new Date();

        state.updateSocialItem(groupId, originalPost);

        // Group posts are also kept in the null-keyed feed, so that copy is updated as well.
        if (hasGroup)
            state.updateSocialItem(null, originalPost);
    }

}
