/*
 * Hands one post to the home store's updatePost, the same call HomeVotePollAction makes after
 * changing a poll.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.social.models.item.SocialItem;

/**
 * Puts a fresher copy of a post into the home widgets that show it.
 */
public class UpdateSocialHomeAction extends ActionBase<HomeStore.State> {
    /**
     * Passed to updatePost exactly as given.
     */
    private final SocialItem _item;

    public UpdateSocialHomeAction(SocialItem item) {
        _item = item;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        state.updatePost(_item);
    }
}
