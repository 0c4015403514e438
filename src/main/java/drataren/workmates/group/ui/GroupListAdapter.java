/*
 * Lists groups in a recycler view, sorting them by locale-aware name comparison and filtering them
 * by a case-insensitive name substring. It creates each row holder with the "my group" flag, the
 * channel setting and the click callback, all fixed when the adapter is constructed.
 */
package drataren.workmates.group.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action1;

public class GroupListAdapter extends DetectChangesRecyclerAdapter<GroupUIModel, GroupViewHolder> {
    private final boolean _isAdminChannel;
    private Action1<GroupUIModel> _onGroupClick;
    private final boolean _isMyGroup;

    public GroupListAdapter(boolean isMyGroup, Action1<GroupUIModel> onGroupClick) {
        _isMyGroup = isMyGroup;
        _onGroupClick = onGroupClick;
        // The channel setting is read once here, so later changes to it do not reach this
        // adapter's rows.
        _isAdminChannel = SettingStore.instance.isChannelEnabled();
    }

    //*****************************************************************
    // DETECT CHANGE IMPLEMENTATION
    //*****************************************************************
    @Override
    protected int onSort(GroupUIModel entity1, GroupUIModel entity2) {
        // Sorting assumes every model has a non-null group with a name.
        return LocalizeUtil.localeCompare(entity1.group.name, entity2.group.name);
    }

    @Override
    protected boolean isMatchedFilter(GroupUIModel groupUIModel, String filter) {
        // An empty filter matches every item, even null ones. Otherwise an item matches when its
        // name contains the filter ignoring case; for example, "des" matches "Design Team".
        return StringHelper.isEmpty(filter)
                || groupUIModel != null
                && groupUIModel.group != null
                && groupUIModel.group.name.toLowerCase().contains(filter.toLowerCase());
    }

    //*****************************************************************
    // VIEW HIERARCHY
    //*****************************************************************
    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.channel_item_view, parent, false);
        // Every holder gets the same flags and click callback from the constructor.
        GroupViewHolder groupHolder = new GroupViewHolder(itemView, _isMyGroup, _isAdminChannel);
        groupHolder.setOnItemClickListener(_onGroupClick);
        return groupHolder;
    }

}
