package drataren.workmates.social.models;

/**
 * Share link returned for a post.
 */
public class PostShareModel {
    public String url;
    public String appId;
}
