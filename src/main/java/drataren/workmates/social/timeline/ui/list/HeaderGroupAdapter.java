/*
 * Lists groups in a recycler adapter that supports headers and footers, inflating one item layout
 * per group. Groups are ordered by the comparator below: any group for which
 * GroupHelper.isCompanyFeed is true comes first, then by last visit, then by name.
 */
package drataren.workmates.social.timeline.ui.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.timeline.ui.list.viewHolder.HeaderGroupViewHolder;

public class HeaderGroupAdapter extends HeaderAndFooterRecyclerAdapter<GroupUIModel, HeaderGroupViewHolder> {

    @Override
    protected int onSort(GroupUIModel model, GroupUIModel model1) {
        if (GroupHelper.isCompanyFeed(model.group.id))
            return -1;
        if (GroupHelper.isCompanyFeed(model1.group.id))
            return 1;

        int compare  = DateTimeHelper.compareDate(model1.group.lastVisitedOn, model.group.lastVisitedOn);
        if  (compare ==0){
            return LocalizeUtil.localeCompare(model.group.name, model1.group.name);

        }
        return compare;
    }

    @Override
    protected HeaderGroupViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new HeaderGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_group_item_view, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(HeaderGroupViewHolder holder, int position) {
        // The holder receives the whole displayed list along with the position, not a single item.
        holder.bindData(position, displayedData);
    }
}
