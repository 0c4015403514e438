/*
 * Adapter for the list of given kudos. It inflates kudos_item_view rows and lets each
 * GivenKudosViewHolder bind itself from its position in displayedData. It orders items by creation
 * date.
 */
package drataren.workmates.kudos.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.kudos.models.GivenKudosUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class KudosGivenAdapter extends HeaderAndFooterRecyclerAdapter<GivenKudosUIModel, GivenKudosViewHolder> {

    @Override
    protected GivenKudosViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kudos_item_view, parent, false);
        return new GivenKudosViewHolder(view);
    }

    @Override
    protected void onBindDataViewHolder(GivenKudosViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(GivenKudosUIModel lhs, GivenKudosUIModel rhs) {
        // rhs is passed before lhs, which inverts compareDate's order on createdOn. The list
        // therefore runs in the reverse of that order, newest first if compareDate sorts
        // ascending.
        return DateTimeHelper.compareDate(rhs.kudos.createdOn, lhs.kudos.createdOn);
    }
}
