/*
 * Shows the date title of a row in the upcoming-leave list, read from the shared list of people
 * models at the given position.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * Sticky date title above the people on leave on that day.
 */
public class TimeOffUpcomingHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView _txtTitle;

    public TimeOffUpcomingHeaderViewHolder(View itemView) {
        super(itemView);
        _txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
    }

    public void bindData(int position, List<PeopleUIModel> data) {
        // A null list or a position outside it leaves the previous title unchanged.
        if (data == null || position < 0 || position >= data.size()) return;
        PeopleUIModel model = data.get(position);
        // A missing date shows empty text and tomorrow shows "Tomorrow"; any other day shows its
        // full weekday name, short month and two-digit day.
        _txtTitle.setText(model.timeOffDate == null ? "" :
                DateTimeHelper.isTomorrow(model.timeOffDate) ? "Tomorrow" : DateTimeHelper.format(model.timeOffDate, "EEEE, MMM dd"));
    }
}
