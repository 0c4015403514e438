/*
 * Synchronously writes an edited post into the social store, more than once, so each feed holding
 * it shows the same content. Which feed gets the second write depends on whether the post has a
 * group.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

/**
 * Writes a changed post into its group feed and the company-wide feed (or the company channel).
 */
public class UpdateSocialAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final SocialItem socialItem;

    public UpdateSocialAction(String groupId, SocialItem socialItem) {
        this.groupId = groupId;
        this.socialItem = socialItem;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // The first write uses groupId as given. Example: for "g1" the calls are
        // updateSocialItem("g1") and then updateSocialItem(null). For a null or empty groupId they
        // are updateSocialItem(groupId) and then updateCompanySocialItem.
        state.updateSocialItem(groupId, socialItem);
        if (!StringHelper.isEmpty(groupId))
            state.updateSocialItem(null, socialItem);
        else
            state.updateCompanySocialItem(socialItem);
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
