package drataren.workmates.social.models.item;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.AnimationType;

public class BirthdaySocialItem extends SocialItem {
    public AnimationType animation;

    public BirthdaySocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        animation = apiSocialItem.animation;
    }
}
