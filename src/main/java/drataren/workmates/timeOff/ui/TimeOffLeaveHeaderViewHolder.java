/*
 * Displays the month title row of the leave calendar. onBindData does nothing, so the title is
 * written only when bindTitle is called with the year to compare against.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.WeekUIModel;

public class TimeOffLeaveHeaderViewHolder extends RecyclerViewHolder<WeekUIModel> {
    private final TextView _txtTitle;

    public TimeOffLeaveHeaderViewHolder(View itemView) {
        super(itemView);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(WeekUIModel model) {

    }

    public void bindTitle(int year) {
        // model is the row bound by the base holder. Rows without a date keep whatever text the
        // view already had.
        if (model != null && model.date != null) {
            int yearDate = DateTimeHelper.getNumberYear(model.date);

            String monthText = DateTimeHelper.getMonth(model.date);
            // The year is appended only when it differs from the one passed in, so a row in the
            // following year shows the month name followed by its year.
            if (year != yearDate) monthText += " " + String.valueOf(yearDate);

            _txtTitle.setText(monthText);
        }
    }
}
