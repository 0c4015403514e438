package drataren.workmates.social.models;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

/**
 * One comment shown with the post it belongs to.
 */
public class SocialCommentDetailUIModel {
    public final SocialCommentUIModel comment;
    public final SocialItemUIModel<SocialItem> socialItemUIModel;
    public final People people;

    public SocialCommentDetailUIModel(SocialCommentUIModel comment, SocialItemUIModel<SocialItem> socialItemUIModel) {
        this.comment = comment;
        this.socialItemUIModel = socialItemUIModel;
        this.people = comment.people;
    }
}
