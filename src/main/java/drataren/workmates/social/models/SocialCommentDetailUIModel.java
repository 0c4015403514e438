/*
 * Wraps a comment UI model together with the post it belongs to. The constructor passes the
 * comment's own fields to the parent, so equality and lastChanged come from the comment and its
 * people.
 */
package drataren.workmates.social.models;

import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

/**
 * One comment, shown with the post it belongs to.
 */
public class SocialCommentDetailUIModel extends SocialCommentUIModel {
    public final SocialItemUIModel<SocialItem> socialItemUIModel;

    public SocialCommentDetailUIModel(SocialCommentUIModel comment, SocialItemUIModel<SocialItem> socialItemUIModel) {
        super(comment.comment, comment.people, comment.taggedEmployees, comment.allowAction);
        this.socialItemUIModel = socialItemUIModel;
    }
}
