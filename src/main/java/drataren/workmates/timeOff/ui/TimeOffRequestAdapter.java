/*
 * Lists request rows as TimeOffRequestDateViews whose side margins are set when created, sorted so
 * the leave with the latest start comes first.
 */
package drataren.workmates.timeOff.ui;

import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

/**
 * Time-off request rows, latest leave first, each with the given left and right margin in px.
 */
public class TimeOffRequestAdapter extends HeaderAndFooterRecyclerAdapter<TimeOffRequestUIModel, TimeOffRequestViewHolder> {
    private final int _paddingItem;

    public TimeOffRequestAdapter(int paddingItem) {
        _paddingItem = paddingItem;
    }

    @Override
    protected int onSort(TimeOffRequestUIModel lhs, TimeOffRequestUIModel rhs) {
        // The arguments are swapped to sort later start dates first; a leave starting on the 20th
        // goes above one starting on the 5th of the same month.
        return DateTimeHelper.compareDate(rhs.item.startDate, lhs.item.startDate);
    }

    @Override
    protected TimeOffRequestViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        TimeOffRequestDateView view = new TimeOffRequestDateView(parent.getContext());
        // Margin layout params go on first, so the margins that setMarginLR sets have a place on
        // the view.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMarginLR(_paddingItem);
        return new TimeOffRequestViewHolder(view);
    }
}
