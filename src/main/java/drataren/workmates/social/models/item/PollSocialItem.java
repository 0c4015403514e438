package drataren.workmates.social.models.item;

import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * A post with a poll; the answers are in pollDetails.
 */
public class PollSocialItem extends TextSocialItem {
    public PollSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
    }
}
