/*
 * Resolves date conflicts between a new leave and a list of scheduled leaves, and builds the
 * confirmation texts shown for them. resolveConflictScheduledLeave edits the caller's list in
 * place: it may shorten its first entry through updateEndDate when that entry is ongoing and holds
 * the new start date, then strips every entry getOverlappingLeaves reports. All range tests treat
 * both ends of a leave as inclusive.
 */
package drataren.workmates.social.helpers;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class ScheduleLeaveHelper {
    /**
     * Only the entry at index 0 is considered for shortening; both the list and that entry are
     * changed in place.
     */
    public static void resolveConflictScheduledLeave(CalendarLeaveEvent newLeave, List<CalendarLeaveEvent> futureLeavingEvents) {
        // Shorten an ongoing leave that contains the new start date, then drop all leaves overlapping the new one
        if (!CollectionHelper.isEmpty(futureLeavingEvents)) {
            CalendarLeaveEvent firstConflictFutureLeave = futureLeavingEvents.get(0);
            if (isOngoingLeave(firstConflictFutureLeave) && newLeave.leavingOn != null && _isDateInsideRange(newLeave.leavingOn, firstConflictFutureLeave)) {
                CalendarLeaveEvent leave = firstConflictFutureLeave;
                // updateEndDate changes leave itself and returns it, so the remove below takes
                // that very entry out before it may be put back at the front.
                CalendarLeaveEvent newLeaveEvent = updateEndDate(leave, newLeave.leavingOn);
                futureLeavingEvents.remove(newLeaveEvent);
                // Example: ongoing Jan 5–10 with a new start of Jan 5 gives an end of Jan 4,
                // clamped to Jan 5; start equals end and the new start, so the entry is dropped.
                // Jan 1–10 with a new start of Jan 7 becomes Jan 1–6 and is kept.
                if (newLeaveEvent.leavingOn.compareTo(newLeaveEvent.returningOn) < 0 || newLeaveEvent.leavingOn.compareTo(newLeave.leavingOn) != 0) {
                    futureLeavingEvents.add(0, newLeaveEvent);
                }
            }
            // Runs after the shortening, so a kept leave that now ends the day before the new
            // start matches neither overlap test and survives.
            futureLeavingEvents.removeAll(getOverlappingLeaves(newLeave, futureLeavingEvents));
        }
    }

    /**
     * newLeave.leavingOn must be non-null. A leave that passes both tests below is added once.
     */
    public static List<CalendarLeaveEvent> getOverlappingLeaves(CalendarLeaveEvent newLeave, Iterable<CalendarLeaveEvent> approvedLeaves) {
        List<CalendarLeaveEvent> overlappingLeaves = new ArrayList<>();
        for (CalendarLeaveEvent leave : approvedLeaves) {
            // A leave matches when the new start lies inside it, or when the new leave also has an
            // end and the two closed ranges meet; a leave missing either date matches neither.
            if (leave.leavingOn != null && leave.returningOn != null && _isDateInsideRange(newLeave.leavingOn, leave))
                overlappingLeaves.add(leave);

            else if (_isRangeOverlapped(newLeave, leave))
                overlappingLeaves.add(leave);
        }
        // Both tests above guarantee a non-null leavingOn, so the comparator never meets null; the
        // result runs earliest start first.
        Collections.sort(overlappingLeaves, new Comparator<CalendarLeaveEvent>() {
            @Override
            public int compare(CalendarLeaveEvent lhs, CalendarLeaveEvent rhs) {
                return lhs.leavingOn.compareTo(rhs.leavingOn);
            }
        });
        return overlappingLeaves;
    }

    public static boolean isOngoingLeave(CalendarLeaveEvent leaveEvent) {
        // Ongoing means today's midnight lies between start and end, both inclusive.
        return leaveEvent != null && !leaveEvent.isEmpty() && _isDateInsideRange(DateTimeHelper.todayMidnight(), leaveEvent);
    }
    public static boolean hasOnGoingLeave(Iterable<CalendarLeaveEvent> leaveEvents) {
        if (drataren.android.utils.helper.CollectionHelper.isEmpty(leaveEvents)) {
            return false;
        }
        for (CalendarLeaveEvent leave : leaveEvents) {
            if (isOngoingLeave(leave)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the end to the day before leavingOn, never earlier than the event's own start, and
     * returns the same object; an event missing either date comes back unchanged.
     */
    public static CalendarLeaveEvent updateEndDate(CalendarLeaveEvent event, Date leavingOn) {
        if (event.returningOn != null && event.leavingOn != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(leavingOn);
            c.add(Calendar.DATE, -1);
            event.returningOn = c.getTime();
            if (event.returningOn.before(event.leavingOn)) {
                event.returningOn = event.leavingOn;
            }
        }
        return event;
    }

    public static CharSequence getChangeCurrentStatusWarningMsg(LeaveStatusType newLeaveStatus) {
        SpannableStringBuilder msg = new SpannableStringBuilder();
        String preposition = "";
        // Remote, Vacation and Parental read "on <status>", BusinessTrip reads "on a <status>",
        // any other status gets no preposition.
        if (newLeaveStatus == LeaveStatusType.Remote || newLeaveStatus == LeaveStatusType.Vacation || newLeaveStatus == LeaveStatusType.Parental)
            preposition = "on ";
        else if (newLeaveStatus == LeaveStatusType.BusinessTrip)
            preposition = "on a ";
        msg.append("You're currently ").
                append(preposition).
                append(SocialItemUIHelper.getLeaveDisplayConfig(newLeaveStatus).getColorStatusStr()).
                append(". Would you like to update your current status.");

        return msg;
    }

    public static CharSequence getOverlapOngoingLeaveMsg(LeaveStatusType newLeaveStatus,
                                                         Date clickedDate,
                                                         Date newEndDate) {
        // Locale.US keeps English month abbreviations on every device; the pattern prints dates
        // like "Jan 07".
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.US);
        SpannableStringBuilder msg = new SpannableStringBuilder();
        msg.append(formatter.format(clickedDate)).
                append(" is scheduled for ").
                append(SocialItemUIHelper.getLeaveDisplayConfig(newLeaveStatus).getColorStatusStr()).
                append(". Change it's end date to ").
                append(formatter.format(newEndDate)).
                append("?");

        return msg;
    }

    public static CharSequence getOverlapFutureLeaveMsg(boolean isMultipleLeave, LeaveStatusType newLeaveStatus) {
        SpannableStringBuilder msg = new SpannableStringBuilder();
        msg.append("You've selected a date scheduled for ");
        if (isMultipleLeave) {
            SpannableString multipleLeaveText = new SpannableString("multiple leaves");
            // Bolds the whole phrase; with SPAN_INCLUSIVE_EXCLUSIVE text appended after it stays
            // plain.
            multipleLeaveText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, "multiple leaves".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msg.append(multipleLeaveText);
        } else {
            msg.append(SocialItemUIHelper.getLeaveDisplayConfig(newLeaveStatus).getColorStatusStr());
        }
        msg.append(", would you like to remove your future leave?");
        return msg;
    }

    /**
     * Closed-interval test: ranges sharing one day, such as Jan 1–5 and Jan 5–9, overlap; any null
     * date gives false.
     */
    private static boolean _isRangeOverlapped(final CalendarLeaveEvent newLeaveEvent, final CalendarLeaveEvent calendarLeaveEvent) {
        return newLeaveEvent.leavingOn != null &&
                newLeaveEvent.returningOn != null &&
                calendarLeaveEvent.leavingOn != null &&
                calendarLeaveEvent.returningOn != null &&
                newLeaveEvent.leavingOn.compareTo(calendarLeaveEvent.returningOn) <= 0 &&
                newLeaveEvent.returningOn.compareTo(calendarLeaveEvent.leavingOn) >= 0;
    }

    /**
     * Both bounds inclusive and unguarded, so the leave's dates must be non-null or Date.compareTo
     * throws NullPointerException.
     */
    private static boolean _isDateInsideRange(final Date newLeaveDate, CalendarLeaveEvent currentLeave) {
        return newLeaveDate.compareTo(currentLeave.leavingOn) >= 0 && newLeaveDate.compareTo(currentLeave.returningOn) <= 0;
    }
}
