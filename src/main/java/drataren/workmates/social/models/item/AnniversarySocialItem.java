package drataren.workmates.social.models.item;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.AnimationType;

/**
 * A work anniversary post; numberOfAnniversaryYears is on SocialItem.
 */
public class AnniversarySocialItem extends SocialItem {
    public AnimationType animation;

    public AnniversarySocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        animation = apiSocialItem.animation;
    }
}
