/*
 * Performs the same store update as UpdateSocialAction under another name and adds no behavior.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.workmates.social.models.item.SocialItem;

public class UpdateSocialItemAction extends UpdateSocialAction {
    public UpdateSocialItemAction(String groupId, SocialItem socialItem) {
        super(groupId, socialItem);
    }
}
