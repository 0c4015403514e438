/*
 * Holds a leave being edited, with helpers to copy it and to compare its date range. The copy lets
 * an edited version be kept apart from the original, and the comparison tells whether the dates
 * changed.
 */
package drataren.workmates.calendar.models;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * A leave being set or edited: a status, and for a scheduled leave its leavingOn..returningOn
 * range. Without a leaving date it is a plain status (isEmpty).
 */
public class CalendarLeaveEvent extends EntityBase<String> {
    public String id;
    public LeaveStatusType status;
    public Date leavingOn;
    public Date returningOn;

    public CalendarLeaveEvent(LeaveStatusType status) {
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }

    public boolean isEmpty() {
        return leavingOn == null;
    }

    public boolean rangeEqual(CalendarLeaveEvent other) {
        // Compares only the two dates, ignoring status and id; a null other gives false, and two
        // null dates on both sides count as equal.
        return other != null && _equals(leavingOn, other.leavingOn) && _equals(returningOn, other.returningOn);
    }

    public CalendarLeaveEvent cloneEvent() {
        CalendarLeaveEvent clone = new CalendarLeaveEvent(status);
        clone.id = id;
        // New Date objects, so changing the clone's dates through setTime leaves this event
        // untouched.
        clone.leavingOn = leavingOn != null ? new Date(leavingOn.getTime()) : null;
        clone.returningOn = returningOn != null ? new Date(returningOn.getTime()) : null;
        return clone;
    }

    private static boolean _equals(Date left, Date right) {
        // Null-safe: two nulls are equal, a null and a date are not.
        return left == null ? right == null : left.equals(right);
    }
}
