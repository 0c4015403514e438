package drataren.workmates.social.models;

import java.util.List;

/**
 * Ids of the employees who liked one comment.
 */
public class CommentLikeModel {
    public String id;
    public List<String> list;
}
