/*
 * Supplies FutureLeaveItem rows to a RecyclerView, each drawn by a new TimeOffLeaveView held in a
 * FutureLeaveItemViewHolder.
 */
package drataren.workmates.timeOff.ui;

import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.timeOff.model.FutureLeaveItem;

public class TimeOffFutureLeaveAdapter extends DetectChangesRecyclerAdapter<FutureLeaveItem, FutureLeaveItemViewHolder> {
    @Override
    protected int onSort(FutureLeaveItem current, FutureLeaveItem other) {
        return 0;
    }

    @Override
    public FutureLeaveItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FutureLeaveItemViewHolder(new TimeOffLeaveView(parent.getContext()));
    }
}
