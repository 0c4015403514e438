/*
 * Full-screen dialog listing the groups the user may post to, with the current group shown as
 * selected. Group models from GroupUISource are filtered to those that allow posting, optionally
 * dropping company feeds, and shown through a ChannelPostingAdapter. Tapping a group forwards it
 * to the caller's select action and clears the adapter's posting type unless the group is a
 * company feed. The data view is returned from setupSubscribers.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.social.models.PostingType;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChannelDialog extends DialogBase
{
    private RecyclerView _recyclerView;
    private ListDataView<GroupUIModel> _dataView;
    private ChannelPostingAdapter _adapter;

    private TextView _txtCancel;

    /**
     * Read inside the map on each emission, so a change through showCompany affects only later
     * emissions of the group list.
     */
    private boolean _showCompany = true;

    private Action1<Group> _selectAction;

    public ChannelDialog(Context context, Group selectedGroup)
    {
        super(context, R.layout.channel_dialog);

        _txtCancel = findViewById(R.id.txtCancel);
        _recyclerView = findViewById(R.id.recyclerView);
        // Rows are built with the selection indicator enabled.
        _adapter = new ChannelPostingAdapter(true);
        _adapter.updateSelectedGroup(selectedGroup);
        _adapter.setSelectAction(new Action1<Group>()
        {
            @Override
            public void call(Group group)
            {
                // Taps are ignored when the caller set no action or the group is null.
                if(_selectAction != null && group != null)
                {
                    _selectAction.call(group);

                    // Choosing a non-company group resets the posting type, which makes the
                    // adapter rebind its rows without a posting description.
                    if(!GroupHelper.isCompanyFeed(group.id))
                    {
                        _adapter.setPostingTo(null);
                    }
                }
            }
        });

        _dataView = new ListDataView<GroupUIModel>(_recyclerView, _adapter)
        {
            @Override
            protected ActionBase onSyncData()
            {
                return null;
            }

            private GroupUISource _source = new GroupUISource();
            @Override
            protected Observable<Collection<GroupUIModel>> createDataSource()
            {
                return _source.groups(true).map(new Func1<Collection<GroupUIModel>, Collection<GroupUIModel>>()
                {
                    @Override
                    public Collection<GroupUIModel> call(Collection<GroupUIModel> groupUIModels)
                    {
                        // A null collection passes through as null rather than an empty list.
                        if(groupUIModels == null)
                        {
                            return null;
                        }

                        List<GroupUIModel> result = new ArrayList<>();
                        for (GroupUIModel groupUIModel : groupUIModels)
                        {
                                // A group is kept only if it allows posting and is either not a
                                // company feed or company feeds are shown; with _showCompany false
                                // a company feed is dropped even when it allows posting.
                                if((_showCompany || !GroupHelper.isCompanyFeed(groupUIModel.group.id)) &&
                                        groupUIModel.allowPost())
                                {
                                    result.add(groupUIModel);
                                }
                        }

                        return result;
                    }
                });
            }
        };

        _txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               dismiss();
            }
        });
    }

    @Override
    protected boolean isFullScreen()
    {
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Must be called before the list emits to take effect on the first display.
     */
    public void showCompany(boolean show)
    {
        _showCompany = show;
    }

    /**
     * Passed straight to the adapter, which rebinds only when the type actually changes.
     */
    public void setPostingTo(PostingType postingType)
    {
        _adapter.setPostingTo(postingType);
    }

    /**
     * Clears both the posting type and the selected group in the adapter, so no row shows as
     * selected.
     */
    public void clearSelected()
    {
        _adapter.clearSelected();
    }

    public void setSelectAction(Action1<Group> action)
    {
        _selectAction = action;
    }
}
