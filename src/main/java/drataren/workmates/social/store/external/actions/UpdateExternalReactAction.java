package drataren.workmates.social.store.external.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.ExternalSocialStore;

/**
 * Shows the current user's reaction on a profile-feed post. When the post is only in the profile
 * feed (notInFeed), it is reloaded afterwards so the server's counts replace the local ones.
 */
public class UpdateExternalReactAction extends ActionBase<ExternalSocialStore.State> {
    protected final String socialId;
    protected final String reactionType;
    protected final boolean notInFeed;

    public UpdateExternalReactAction(String socialId, String reactionType, boolean notInFeed) {
        this.socialId = socialId;
        this.reactionType = reactionType;
        this.notInFeed = notInFeed;
    }

    @Override
    protected void applyChange(ExternalSocialStore.State state) {
        SocialItem item = state.getSocialItemById(socialId);
        if (item != null && react(item)) {
            state.updateSocialItem(item);
            if (notInFeed) new SyncExternalSocialItemAction(socialId).start();
        }
    }

    protected boolean react(SocialItem item) {
        return SocialItemHelper.updateSocialReact(item, reactionType);
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }
}
