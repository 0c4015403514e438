/*
 * Builds the common fields of a user post from the API model on top of UserPostItem: media,
 * attachments and the link preview.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * A user post with text, pictures, attachments or a link preview; base of the other user posts.
 */
public class TextSocialItem extends UserPostItem {
    public List<SocialMedia> media = new ArrayList<>();
    public List<Attachment> attachments = new ArrayList<>();
    public ArticleDetails articleDetails;

    public TextSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        // A null list from the API becomes an empty list, so callers can iterate media and
        // attachments without null checks. articleDetails is copied as is and may stay null.
        media = apiSocialItem.media == null ? new ArrayList<SocialMedia>() : apiSocialItem.media;
        attachments = apiSocialItem.attachments == null ? new ArrayList<Attachment>() : apiSocialItem.attachments;
        articleDetails = apiSocialItem.articleDetails;
    }
}
