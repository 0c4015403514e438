package drataren.workmates.social.models;

import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * Days from..to (inclusive) of one month marked with a leave status.
 */
public class CalendarSelectedSection {
    public int from;
    public int to;
    public LeaveStatusType statusType;
    public boolean isApplied;

    public CalendarSelectedSection(int from, int to, LeaveStatusType statusType, boolean isApplied) {
        this.from = from;
        this.to = to;
        this.statusType = statusType;
        this.isApplied = isApplied;
    }
}
