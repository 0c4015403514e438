package drataren.workmates.calendar.models.constants;

/**
 * Outcome of deleting a scheduled leave; Failed when no answer came back (e.g. offline).
 */
public enum LeaveStatusDeleteType {
    Success,
    NotExist,
    CanNotDelete,
    NotOwner,
    Failed
}
