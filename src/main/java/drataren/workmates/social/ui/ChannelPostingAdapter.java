/*
 * Recycler adapter for the postable group list that tracks one selected group and an optional
 * posting type shown in each row's description. A holder's tap updates _selectedGroup, clears the
 * selection mark on the previously selected holder and forwards the group to _selectAction.
 * Binding recomputes the selection from _selectedGroup, so a full rebind after updateSelectedGroup
 * or clearSelected shows the right state. Rows are ordered newest posting first, then by name.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action1;
import rx.functions.Action2;

public class ChannelPostingAdapter extends DetectChangesRecyclerAdapter<GroupUIModel, ChannelPostingViewHolder>
{
    private Group _selectedGroup;
    private PostingType _postingType;
    private boolean _showSelected;

    public ChannelPostingAdapter(boolean showSelected)
    {
        _showSelected = showSelected;
    }

    /**
     * The holder currently showing the selection mark; it is reset by updateSelectedGroup and set
     * again when a selected row is bound or tapped.
     */
    private ChannelPostingViewHolder _lastSelected;
    private Action1<Group> _selectAction;
    @Override
    public ChannelPostingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ChannelPostingViewHolder viewHolder = new ChannelPostingViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.channel_posting_item_view, parent, false));

        viewHolder.setShowSelected(_showSelected);
        viewHolder.setSelectAction(new Action2<ChannelPostingViewHolder, Group>()
        {
            @Override
            public void call(ChannelPostingViewHolder holder, Group group)
            {
               // A holder with no bound group ignores the tap.
               if(group == null)
               {
                   return;
               }

               String selectedId = _selectedGroup != null ? _selectedGroup.id : null;
               // The old mark is removed only when a different group is tapped; tapping the
               // already selected group leaves its mark in place.
               if(_lastSelected != null && !StringHelper.equals(group.id, selectedId))
               {
                   _lastSelected.removeSelected();
               }
               _selectedGroup = group;

               _lastSelected = holder;

               if(_selectAction != null)
               {
                    _selectAction.call(group);
               }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChannelPostingViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        GroupUIModel model = getItem(position);
        // Selection is matched by group id, so an updated Group object with the same id still
        // shows as selected.
        boolean selected = _selectedGroup != null && model != null && StringHelper.equals(model.group.id, _selectedGroup.id);
        holder.bindDescription(_postingType);
        holder.bindSelected(selected);

        if(selected)
        {
            _lastSelected = holder;
        }
    }

    @Override
    protected int onSort(GroupUIModel model1, GroupUIModel model2)
    {
        // Arguments are swapped to sort newest first: a group last posted yesterday comes before
        // one last posted last week, and equal dates fall back to name order.
        int sortOnDate = DateTimeHelper.compareDate(model2.group.lastPostedOn,  model1.group.lastPostedOn);
        if(sortOnDate != 0)
        {
            return sortOnDate;
        }

        return LocalizeUtil.localeCompare(model1.group.name, model2.group.name);
    }

    public void setSelectAction(Action1<Group> selectAction)
    {
        _selectAction = selectAction;
    }

    /**
     * Drops the remembered holder because holders may be rebound to other groups, then rebinds
     * every row so the mark follows the new group.
     */
    public void updateSelectedGroup(Group postedTo)
    {
        _selectedGroup = postedTo;
        _lastSelected = null;
        notifyDataSetChanged();
    }

    public void setPostingTo(PostingType postingType)
    {
        // A rebind is skipped when the type has not changed, since each change triggers a full
        // notifyDataSetChanged.
        if(_postingType == postingType)
        {
            return;
        }

        _postingType = postingType;
        notifyDataSetChanged();
    }

    /**
     * Leaves _lastSelected set, but the full rebind computes selected as false for every row.
     */
    public void clearSelected()
    {
        _postingType = null;
        _selectedGroup = null;

        notifyDataSetChanged();
    }
}
