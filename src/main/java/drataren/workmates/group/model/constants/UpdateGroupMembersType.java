package drataren.workmates.group.model.constants;

/**
 * Outcome of a change to a group's members, from the server's status code.
 */
public enum UpdateGroupMembersType {
    None,

    Success,

    NullOrInactiveEmp,

    GroupDoesntExist,

    NotHRAdmin
}
