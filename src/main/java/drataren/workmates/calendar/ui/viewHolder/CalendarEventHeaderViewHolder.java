package drataren.workmates.calendar.ui.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * The month header of the calendar list: shows the month and year of the row's date in the
 * header layout's text view.
 */
public class CalendarEventHeaderViewHolder extends RecyclerViewHolder<CalendarEventUIModel> {
    private final TextView _txtMonth;

    public CalendarEventHeaderViewHolder(View itemView) {
        super(itemView);
        _txtMonth = _findTextView(itemView);
    }

    @Override
    public void onBindData(CalendarEventUIModel model) {
        if (_txtMonth != null) {
            _txtMonth.setText(DateTimeHelper.getMonthAndYear(model.date));
        }
    }

    /**
     * The layout's first text view; a plain layout without one gets a text view added.
     */
    private static TextView _findTextView(View view) {
        TextView found = _searchTextView(view);
        if (found == null && view instanceof ViewGroup) {
            found = new TextView(view.getContext());
            ((ViewGroup) view).addView(found);
        }
        return found;
    }

    private static TextView _searchTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = _searchTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
