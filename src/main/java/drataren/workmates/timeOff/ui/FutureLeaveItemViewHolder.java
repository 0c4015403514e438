/*
 * Recycler holder for a FutureLeaveItem shown in a TimeOffLeaveView. On initialize it sets the
 * right content padding from UIHelper.convertPxToDp applied to 16 and clears the loading
 * backgrounds, and each bind calls bindFutureLeave.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.FutureLeaveItem;

public class FutureLeaveItemViewHolder extends RecyclerViewHolder<FutureLeaveItem>
{
	protected TimeOffLeaveView leaveView;

	public FutureLeaveItemViewHolder(View itemView)
	{
		super(itemView);
	}

	@Override
	protected void onInitialize()
	{
		leaveView = itemView instanceof TimeOffLeaveView ? (TimeOffLeaveView) itemView : null;
		leaveView.setContentPaddingRight(UIHelper.convertPxToDp(leaveView, 16));
		leaveView.finishLoading();
	}

	@Override
	public void onBindData(FutureLeaveItem item)
	{
		leaveView.bindFutureLeave(item);
	}
}
