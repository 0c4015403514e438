/*
 * Recycler holder that shows a BalanceItem in its TimeOffBalanceView item view. On initialize it
 * clears the view's loading backgrounds, and each bind hands the item to bindBalance.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.timeOff.model.BalanceItem;

public class BalanceViewHolder extends RecyclerViewHolder<BalanceItem>
{
	protected TimeOffBalanceView balanceView;

	public BalanceViewHolder(View itemView)
	{
		super(itemView);
	}

	@Override
	protected void onInitialize()
	{
		balanceView = itemView instanceof TimeOffBalanceView ? (TimeOffBalanceView) itemView : null;
		balanceView.finishLoading();
	}

	@Override
	public void onBindData(BalanceItem item)
	{
		balanceView.bindBalance(item);
	}
}
