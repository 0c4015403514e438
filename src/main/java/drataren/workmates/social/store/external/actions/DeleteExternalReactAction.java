/*
 * Reuses UpdateExternalReactAction's lookup, store update and optional reload, and swaps only the
 * reaction step for deleting the user's reaction. The delete step does not read reactionType.
 */
package drataren.workmates.social.store.external.actions;

import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;

/**
 * Removes the current user's reaction from a profile-feed post.
 */
public class DeleteExternalReactAction extends UpdateExternalReactAction {
    public DeleteExternalReactAction(String socialId, String reactionType, boolean notInFeed) {
        super(socialId, reactionType, notInFeed);
    }

    @Override
    protected boolean react(SocialItem item) {
        return SocialItemHelper.deleteSocialReact(item);
    }
}
