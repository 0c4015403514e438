package drataren.workmates.calendar.models;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * One event of an employee's calendar: a birthday or anniversary (date, startDate), a leave status
 * (leavingOn..returningOn, status) or a company event (eventDateRange in UTC, title).
 */
public class CalendarEvent extends EntityBase<String> {
    public static class DateRange implements Serializable {
        public Date from;
        public Date to;
    }

    public String id;
    public EventType eventType;
    public Date date;
    public Date startDate;
    public Date leavingOn;
    public Date returningOn;
    public LeaveStatusType status;
    public boolean isActivated;
    public String title;
    public String groupId;
    public String postId;
    public DateRange eventDateRange;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
