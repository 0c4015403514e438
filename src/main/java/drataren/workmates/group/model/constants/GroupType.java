package drataren.workmates.group.model.constants;

/**
 * Who can see and join a group: anyone (Open), by request (Closed) or by invitation (Secret).
 */
public enum GroupType {
    Open,

    Closed,

    Secret
}
