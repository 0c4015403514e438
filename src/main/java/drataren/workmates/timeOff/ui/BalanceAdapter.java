/*
 * Recycler adapter that turns each BalanceItem into a TimeOffBalanceView row, built in code rather
 * than inflated from a layout.
 */
package drataren.workmates.timeOff.ui;

import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.timeOff.model.BalanceItem;

public class BalanceAdapter extends DetectChangesRecyclerAdapter<BalanceItem, BalanceViewHolder>
{
	@Override
	public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new BalanceViewHolder(new TimeOffBalanceView(parent.getContext()));
	}

	@Override
	protected int onSort(BalanceItem source, BalanceItem target)
	{
		// Every pair compares as equal, so the sort hook adds no ordering of its own.
		return 0;
	}
}
