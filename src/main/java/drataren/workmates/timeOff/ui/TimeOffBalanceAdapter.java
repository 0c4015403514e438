/*
 * Shows balance items in a list, each as a full-width balance view, in the order the items arrive.
 */
package drataren.workmates.timeOff.ui;

import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.timeOff.model.BalanceItem;

/**
 * Balance rows in the order the data source gives them.
 */
public class TimeOffBalanceAdapter extends HeaderAndFooterRecyclerAdapter<BalanceItem, TimeOffBalanceViewHolder> {
    @Override
    protected int onSort(BalanceItem lhs, BalanceItem rhs) {
        // Every pair compares as equal, so the adapter imposes no order of its own by type or
        // amount.
        return 0;
    }

    @Override
    protected TimeOffBalanceViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        TimeOffBalanceView view = new TimeOffBalanceView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TimeOffBalanceViewHolder(view);
    }
}
