package drataren.workmates.social.models;

/**
 * Audience a post is restricted to.
 */
public enum PostingType {
    EVERYONE,
    LOCATION,
    DEPARTMENT,
    DIVISION,
    CUSTOM
}
