/*
 * The four kinds of event a CalendarEvent's eventType can hold.
 */
package drataren.workmates.calendar.models.constants;

public enum EventType {
    Birthday,
    Anniversary,
    LeaveStatusEvent,
    CompanyEvent
}
