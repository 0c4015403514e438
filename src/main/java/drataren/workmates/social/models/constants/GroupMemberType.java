/*
 * Roles a group member can hold, declared in the order Admin, Moderator, Member.
 */
package drataren.workmates.social.models.constants;

public enum GroupMemberType {
    Admin,
    Moderator,
    Member
}
