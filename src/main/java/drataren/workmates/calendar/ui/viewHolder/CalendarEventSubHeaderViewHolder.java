/*
 * Renders a day sub-header: the day-of-month number and the weekday name cut to three upper-case
 * letters, with today's entry highlighted in the primary dark color. The constructor captures the
 * views' original color state lists. onBindData can then restore them when a reused holder is
 * bound to a date other than today.
 */
package drataren.workmates.calendar.ui.viewHolder;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class CalendarEventSubHeaderViewHolder extends RecyclerViewHolder<CalendarEventUIModel> {
    private TextView _txtDate;
    private TextView _txtDay;
    private int _currentDayColor;
    private ColorStateList _defaultDateColors;
    private ColorStateList _defaultDayColors;
    public CalendarEventSubHeaderViewHolder(View itemView) {
        super(itemView);

        _txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        _txtDay = (TextView) itemView.findViewById(R.id.txtDay);
        _currentDayColor = _txtDate.getResources().getColor(R.color.colorPrimaryDark);
        // These defaults must be read before any bind changes the colors. Otherwise a holder first
        // bound to today would keep the highlight color as its "default".
        _defaultDateColors = _txtDate.getTextColors();
        _defaultDayColors = _txtDay.getTextColors();
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(CalendarEventUIModel model) {
        Date date = model.date;
        // Highlights only when model.date equals today's time-stripped date to the millisecond. A
        // date carrying a time of day never matches.
        if (DateTimeHelper.getDateWithoutTime(new Date()).compareTo(date) == 0) {
            _txtDate.setTextColor(_currentDayColor);
            _txtDay.setTextColor(_currentDayColor);
        } else {
            // Restoring the defaults is needed because holders are recycled. A holder that showed
            // today would otherwise stay highlighted.
            _txtDate.setTextColor(_defaultDateColors);
            _txtDay.setTextColor(_defaultDayColors);
        }
        _txtDate.setText(String.valueOf(DateTimeHelper.getNumberDay(date)));
        // For example, "Monday" becomes "MON". The weekday string must have at least three
        // characters, or substring throws.
        _txtDay.setText(DateTimeHelper.getDateOfWeek(date).substring(0, 3).toUpperCase());
    }
}
