/*
 * Pairs one calendar date with the event shown on it. The caller fills in the day counters and the
 * first- and last-day flags, and a row is identified by its event and its date together.
 */
package drataren.workmates.calendar.models;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * One day of a calendar event: day is 1-based within the event's totalDays.
 */
public class CalendarEventUIModel extends DetectableChangeEntity {
    public final Date date;
    public final CalendarEvent event;
    public int day;
    public int totalDays;
    public boolean isFirstDay;
    public boolean isLastDay;

    public CalendarEventUIModel(Date date, CalendarEvent event) {
        this.date = date;
        this.event = event;
        this.lastChanged = event.lastChanged;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CalendarEventUIModel)) return false;
        CalendarEventUIModel other = (CalendarEventUIModel) obj;
        // Both event and date must match, so one event spanning several days yields distinct rows,
        // e.g. a three-day leave gives three.
        return event.equals(other.event) && date.equals(other.date);
    }

    @Override
    public int hashCode() {
        return 31 * event.hashCode() + date.hashCode();
    }
}
