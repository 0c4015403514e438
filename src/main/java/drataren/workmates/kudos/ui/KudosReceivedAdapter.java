/*
 * Feeds received-kudos rows into a header-and-footer recycler list, sorted newest first, each
 * bound by a ReceivedKudosViewHolder inflated from kudos_item_view.
 */
package drataren.workmates.kudos.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class KudosReceivedAdapter extends HeaderAndFooterRecyclerAdapter<ReceivedKudosUIModel, ReceivedKudosViewHolder>
{
    @Override
    protected int onSort(ReceivedKudosUIModel item1, ReceivedKudosUIModel item2)
    {
        // item2 is passed before item1, which reverses compareDate's order so later createdOn
        // values come first.
        return DateTimeHelper.compareDate(item2.kudos.createdOn, item1.kudos.createdOn);
    }

    @Override
    protected ReceivedKudosViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
    {
        return new ReceivedKudosViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_item_view, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(ReceivedKudosViewHolder holder, int position)
    {
        // The holder receives the position and the whole displayed list rather than a single item.
        holder.bindData(position, displayedData);
    }
}
