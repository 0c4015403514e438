/*
 * Reaction kinds; ThumbsUp is the only one declared.
 */
package drataren.workmates.social.models.constants;

public enum ReactionType {
    ThumbsUp
}
