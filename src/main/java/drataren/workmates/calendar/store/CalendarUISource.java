/*
 * Turns CalendarStore event sets into one UI model per event per day. Each emission is mapped
 * afresh. Every event gets start and end dates by its type, days before today or after a five-year
 * limit are dropped, and each remaining day records its position within the event. Returns null
 * when the store is not available.
 */
package drataren.workmates.calendar.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;
import rx.functions.Func1;

public class CalendarUISource {
    /**
     * The store is fetched once, when this object is created.
     */
    private final CalendarStore _calendarStore = StoreFactory.get(CalendarStore.class);

    public Observable<Collection<CalendarEventUIModel>> dataSource(String loginUserId, String userId, boolean isMyself) {
        // Callers must handle a null return when the store is missing.
        if (_calendarStore == null)
            return null;

        return _calendarStore.calendarSource(loginUserId, userId, isMyself)
                .map(new Func1<ImmutableSet<CalendarEvent>, Collection<CalendarEventUIModel>>() {
                    @Override
                    public Collection<CalendarEventUIModel> call(ImmutableSet<CalendarEvent> events) {
                        Collection<CalendarEventUIModel> result = new ArrayList<>();
                        Date today = DateTimeHelper.getDateWithoutTime(new Date());
                        // today is truncated to its date, and maxDate is five years later, which
                        // bounds how far ahead days are produced.
                        Date maxDate = DateTimeHelper.addDateByYear(today, 5);

                        for (CalendarEvent e : events) {
                            // Null events and events without a type are skipped. Types not handled
                            // below leave from null and are skipped further down.
                            if (e == null || e.eventType == null)
                                continue;

                            // Create the start date (from) and end date (to) for the event.
                            Date from = null;
                            Date to = null;

                            // Birthdays and anniversaries have only a start date, so they cover a
                            // single day.
                            if (e.eventType == EventType.Birthday || e.eventType == EventType.Anniversary) {
                                from = e.date;
                            } else if (e.eventType == EventType.LeaveStatusEvent) {
                                from = e.leavingOn;
                                to = e.returningOn;
                            } else if (e.eventType == EventType.CompanyEvent) {
                                // A company event's range is converted from UTC to local time, and
                                // a missing range leaves from null.
                                from = e.eventDateRange != null ? DateTimeHelper.utcToLocal(e.eventDateRange.from) : null;
                                to = e.eventDateRange != null ? DateTimeHelper.utcToLocal(e.eventDateRange.to) : null;
                            }

                            if (from == null)
                                continue;

                            // Clear the time-of-day details in the event's from/to dates.
                            from = DateTimeHelper.getDateWithoutTime(from);
                            // Events that began in the past start from today. It is a copy because
                            // startDate is changed inside the loop.
                            Date startDate = from.compareTo(today) > 0 ? new Date(from.getTime()) : new Date(today.getTime());
                            // With no end date, the event ends on from, so it covers a single
                            // day.
                            to = to != null ? DateTimeHelper.getDateWithoutTime(to) : new Date(from.getTime());

                            // firstDay counts the days already passed. For example, an event that
                            // began three days ago gives firstDay 3.
                            int firstDay = (int) Math.round((startDate.getTime() - from.getTime()) / (double) DateTimeHelper.ONE_DAY_TIME);
                            // The count includes both ends, so an event from Monday to Wednesday
                            // gives 2 + 1 = 3.
                            int totalDays = (int) Math.round((to.getTime() - from.getTime()) / (double) DateTimeHelper.ONE_DAY_TIME) + 1;

                            // For an event from two days ago to tomorrow, firstDay is 2 and
                            // totalDays is 4, so the loop emits today (day 3) and tomorrow (day 4,
                            // last). An event that ended before today emits nothing.
                            while (to.compareTo(startDate) >= 0 && maxDate.compareTo(startDate) >= 0) {
                                boolean isFirstDay = firstDay == 0;
                                CalendarEventUIModel calendarEvent = new CalendarEventUIModel(new Date(startDate.getTime()), e);
                                // day is 1-based because firstDay is incremented before it is
                                // stored.
                                calendarEvent.day = ++firstDay;
                                calendarEvent.totalDays = totalDays;
                                calendarEvent.isFirstDay = isFirstDay;
                                calendarEvent.isLastDay = calendarEvent.day == calendarEvent.totalDays;
                                result.add(calendarEvent);

                                // Moves ahead one calendar day with Calendar instead of adding a
                                // fixed number of milliseconds.
                                Calendar nextDay = Calendar.getInstance();
                                nextDay.setTime(startDate);
                                nextDay.add(Calendar.DAY_OF_MONTH, 1);
                                startDate.setTime(nextDay.getTimeInMillis());
                            }
                        }

                        return result;
                    }
                });
    }
}
