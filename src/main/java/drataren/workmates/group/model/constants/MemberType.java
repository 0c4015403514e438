package drataren.workmates.group.model.constants;

/**
 * A member's role in a group.
 */
public enum MemberType {
    Admin,

    Moderator,

    Member
}
