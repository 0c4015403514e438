/*
 * The two approval states a post can be in.
 */
package drataren.workmates.social.models.constants;

public enum PostApprovalType {
    Approved,
    UnApproved
}
