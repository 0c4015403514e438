package drataren.workmates.timeOff.model.constant;

/**
 * Whether a time-off type is tracked in days or in hours.
 */
public enum TrackingType {
    Day,
    Hour
}
