/*
 * Applies a server-reported deletion locally with no network call. applyChange removes the post
 * from the group feed when a group id is given, then from the main feed, the company feed and the
 * pending posts. It then starts a separate DeleteFeedAction for the same ids.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.timeline.store.SocialStore;

/**
 * Drops a post the live channel reports deleted from every feed that holds it, the feed tab's too.
 */
public class RealTimeDeleteSocialAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final String socialId;

    public RealTimeDeleteSocialAction(String groupId, String socialId) {
        this.groupId = groupId;
        this.socialId = socialId;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        if (!StringHelper.isEmpty(groupId))
            state.removeSocialItem(groupId, state.model().getSocialItemById(groupId, socialId));
        state.removeSocialItem(null, state.model().getSocialItemById(null, socialId));
        state.removeCompanySocialItem(state.model().getCompanySocialItemById(socialId));
        state.removePendingPost(groupId, state.getPendingPost(groupId, socialId));
        // Started inside applyChange, so the other feed store is updated each time this action is
        // applied; the third argument is passed as null.
        new drataren.workmates.kotlin.feed.action.DeleteFeedAction(groupId, socialId, null).start();
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
