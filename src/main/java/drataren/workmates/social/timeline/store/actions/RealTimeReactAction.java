/*
 * Applies reaction totals pushed in from outside, with no network call. It finds the post,
 * replaces its reaction list, recomputes the total from the per-type counts and writes it back. It
 * touches the group slot, plus the no-group slot when a group id is set, or the company slot when
 * it is not.
 */
package drataren.workmates.social.timeline.store.actions;

import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeReactAction extends ActionBase<SocialStore.State> {

    protected final String groupId;
    protected final String socialId;
    protected final List<ApiReaction> reactions;

    public RealTimeReactAction(String groupId, String socialId, List<ApiReaction> reactions) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactions = reactions;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // An empty or null group id means the post is looked up and stored without a group.
        boolean hasGroupId = !StringHelper.isEmpty(groupId);

        // If the group list lacks the post, the no-group list is tried; when both miss, nothing
        // changes.
        SocialItem socialItem = state.model().getSocialItemById(groupId, socialId);
        if (hasGroupId && socialItem == null) {
            socialItem = state.model().getSocialItemById(null, socialId);
        }

        if (socialItem != null) {
            socialItem.assignedReactions = this.reactions;
            // The total is rebuilt from scratch rather than adjusted. Counts of 2 and 3 give 5,
            // and an empty list gives 0.
            socialItem.totalReactionCount = 0;
            for (ApiReaction element : this.reactions) {
                socialItem.totalReactionCount += element.count;
            }
            socialItem.lastChanged = new Date();

            // The item goes to the group slot even when it was found through the no-group
            // fallback.
            state.updateSocialItem(groupId, socialItem);
            if (hasGroupId) {
                state.updateSocialItem(null, socialItem);
            } else {
                state.updateCompanySocialItem(socialItem);
            }
        }
    }
}
