/*
 * Orders calendar UI models and groups them for a RecyclerView under two header levels:
 * month-and-year headers and per-day sub-headers. onSort compares by date first. Two company
 * events on the same date are then compared by start time and localized title. Any remaining tie
 * is settled by a fixed rank of event type. The header id methods derive ids from date fields of
 * the item at a position, so adjacent items in the same month or on the same day share an id. Both
 * header holders receive the full displayed list along with the position.
 */
package drataren.workmates.calendar.ui;

import java.util.Calendar;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventSubHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventViewHolder;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.recyclerView.DoubleHeaderAdapter;

public abstract class CalendarEventAdapter extends DetectChangesRecyclerAdapter<CalendarEventUIModel, CalendarEventViewHolder>
        implements DoubleHeaderAdapter<CalendarEventHeaderViewHolder, CalendarEventSubHeaderViewHolder> {
    @Override
    protected int onSort(CalendarEventUIModel left, CalendarEventUIModel right) {
        int result = left.date.compareTo(right.date);
        // The start-time and title tie-breaks apply only when both items are company events.
        // Mixed-type ties fall straight through to the type rank.
        if (result == 0
            && left.event.eventType == EventType.CompanyEvent
            && right.event.eventType == EventType.CompanyEvent) {
            result = left.event.eventDateRange.from.compareTo(right.event.eventDateRange.from);
            if (result == 0) {
                // Sort by title in alphabetical order
                result = LocalizeUtil.localeCompare(left.event.title, right.event.title);
            }
        }

        // For example, a birthday (rank 1) against a leave event (rank 3) on the same date gives 1
        // - 3 = -2, so the birthday sorts first.
        return result == 0 ? (getSortOrder(left) - getSortOrder(right)) : result;
    }

    @Override
    public long getHeaderId(int position) {
        CalendarEventUIModel model = displayedData.get(position);
        // Calendar.getInstance uses the default time zone, so grouping follows device-local dates.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(model.date);

        // The month is zero-based, so March 2024 concatenates to "22024", and that string's int
        // hash is widened to long.
        return (String.valueOf(calendar.get(Calendar.MONTH)) + String.valueOf(calendar.get(Calendar.YEAR))).hashCode();
    }

    @Override
    public long getSubHeaderId(int position) {
        CalendarEventUIModel model = displayedData.get(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(model.date);
        // The day is prefixed to the month-year key, so 5 March 2024 becomes "522024". Items on
        // the same day share a sub-header.
        return (String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + String.valueOf(calendar.get(Calendar.MONTH)) +
            String.valueOf(calendar.get(Calendar.YEAR))).hashCode();
    }

    @Override
    public void onBindHeaderHolder(CalendarEventHeaderViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    @Override
    public void onBindSubHeaderHolder(CalendarEventSubHeaderViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    private int getSortOrder(CalendarEventUIModel item) {
        // Birthday ranks 1, Anniversary 2 and LeaveStatusEvent 3. Every other type, including
        // CompanyEvent, ranks 4.
        return item.event.eventType == EventType.Birthday ? 1 :
            item.event.eventType == EventType.Anniversary ? 2 :
                item.event.eventType == EventType.LeaveStatusEvent ? 3 : 4;
    }
}
