/*
 * Shows the date of one event as a day heading. It reads the date of the item at the given
 * position and formats it as weekday, month and day.
 */
package drataren.workmates.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * The day heading above the birthdays and anniversaries of that day.
 */
public class HomeEventHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView _txtTitle;

    public HomeEventHeaderViewHolder(View itemView) {
        super(itemView);
        // A TextView item view is used as the title directly. Any other item view is cast to
        // ViewGroup and given a new TextView.
        if (itemView instanceof TextView) {
            _txtTitle = (TextView) itemView;
        } else {
            _txtTitle = new TextView(itemView.getContext());
            // Sixteen density-independent units in pixels. On a density-2.0 screen that gives 32px
            // at the sides and 16px at the top and bottom.
            int padding = (int) (16 * itemView.getResources().getDisplayMetrics().density);
            _txtTitle.setPadding(padding, padding / 2, padding, padding / 2);
            ((ViewGroup) itemView).addView(_txtTitle);
        }
    }

    public void bindData(int position, List<PeopleUIModel> data) {
        // A position outside the list, or an item without eventDate, gives an empty title instead
        // of an exception. data itself must not be null.
        Date date = position >= 0 && position < data.size() ? data.get(position).eventDate : null;
        _txtTitle.setText(date == null ? "" : DateTimeHelper.format(date, "EEEE, MMM dd"));
    }
}
