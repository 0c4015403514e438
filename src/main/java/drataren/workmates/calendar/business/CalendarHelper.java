/*
 * Builds a new CalendarLeaveEvent from a calendar event's status, id and leave dates.
 */
package drataren.workmates.calendar.business;

import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.CalendarLeaveEvent;

public class CalendarHelper {
    /**
     * The leave of a calendar leave-status event, ready to edit.
     */
    public static CalendarLeaveEvent createLeaveEvent(CalendarEvent event) {
        CalendarLeaveEvent leaveEvent = new CalendarLeaveEvent(event.status);
        leaveEvent.id = event.getId();
        // The Date objects are shared with the event, not copied; cloneEvent on the result makes
        // independent copies.
        leaveEvent.leavingOn = event.leavingOn;
        leaveEvent.returningOn = event.returningOn;
        return leaveEvent;
    }
}
