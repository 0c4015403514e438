/*
 * Immutable pairing of a post id with the collection of its comments, stored as given.
 */
package drataren.workmates.social.models;

import java.util.Collection;

/**
 * The comments held for one post.
 */
public class SocialCommentModel {
    public final String postId;
    public final Collection<SocialComment> comments;

    public SocialCommentModel(String postId, Collection<SocialComment> comments) {
        this.postId = postId;
        this.comments = comments;
    }
}
