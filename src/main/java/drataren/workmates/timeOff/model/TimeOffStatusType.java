package drataren.workmates.timeOff.model;

/**
 * Approval status of a time-off request; the constant names are the server's values.
 */
public enum TimeOffStatusType {
    Pending,
    Applied,
    Approved,
    Denied,
    Canceled
}
