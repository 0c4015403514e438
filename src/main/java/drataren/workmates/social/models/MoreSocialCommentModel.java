package drataren.workmates.social.models;

/**
 * Whether more comments of a post can be loaded.
 */
public class MoreSocialCommentModel {
    public final String postId;
    public final boolean hasMoreItems;

    public MoreSocialCommentModel(String postId, boolean hasMoreItems) {
        this.postId = postId;
        this.hasMoreItems = hasMoreItems;
    }
}
