/*
 * Binds a request model to its row by handing it to the item view, which has to be a
 * TimeOffRequestDateView or the cast throws.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

/**
 * A time-off request row; the item view is a TimeOffRequestDateView.
 */
public class TimeOffRequestViewHolder extends RecyclerViewHolder<TimeOffRequestUIModel> {
    public TimeOffRequestViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindData(TimeOffRequestUIModel model) {
        ((TimeOffRequestDateView) itemView).bindData(model);
    }
}
