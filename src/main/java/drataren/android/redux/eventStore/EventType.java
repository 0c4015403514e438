/*
 * The two kinds of outcome that an action event reports.
 */
package drataren.android.redux.eventStore;

public enum EventType {
    COMPLETED,
    ERROR
}
