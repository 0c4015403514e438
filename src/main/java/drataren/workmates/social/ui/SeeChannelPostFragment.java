/*
 * Lists the single group whose id matches a channel id, taken from the groups the current user
 * belongs to. The id travels in the fragment arguments and is read when the view is created. It
 * then filters the group store's my-groups stream into a list of at most one entry for the
 * adapter, while the data view's sync dispatches a group refresh.
 */
package drataren.workmates.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class SeeChannelPostFragment extends FragmentBase
{
    private String _channelId;
    private RecyclerView _recyclerView;
    private ListDataView<Group> _dataView;

    /**
     * Android recreates fragments through this constructor; the channel id still comes back
     * through the restored arguments.
     */
    public SeeChannelPostFragment()
    {
    }

    /**
     * Keeping the id in the arguments bundle rather than only in a field lets it survive fragment
     * recreation.
     */
    public SeeChannelPostFragment(String channelId)
    {
        Bundle args = new Bundle();
        args.putString("$channelId", channelId);
        setArguments(args);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState)
    {
        // Requires arguments to have been set, either by the one-argument constructor or by
        // whoever created the fragment.
        _channelId = getArguments().getString("$channelId");
        View view = inflater.inflate(R.layout.posting_fragment_view, container, false);
        _recyclerView = view.findViewById(R.id.recyclerView);
        _dataView = new ListDataView<Group>(_recyclerView, new ChannelPostAdapter())
        {
            @Override
            protected ActionBase onSyncData()
            {
                // Refreshes the user's groups in the store, whose my-groups stream then feeds
                // createDataSource.
                return new SyncMyGroupAction();
            }

            @Override
            protected Observable<Collection<Group>> createDataSource()
            {
                return StoreFactory.get(GroupStore.class).obsMyGroups.map(
                        new Func1<ImmutableSet<Group>, Collection<Group>>()
                        {
                            @Override
                            public Collection<Group> call(ImmutableSet<Group> groups)
                            {
                                List<Group> results = new ArrayList<>();
                                // Stops at the first group with a matching id; when none matches,
                                // the adapter gets an empty list.
                                for(Group group : groups)
                                {
                                    if(StringHelper.equals(_channelId, group.getId()))
                                    {
                                        results.add(group);
                                        break;
                                    }
                                }
                                return results;
                            }
                        });
            }
        };

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Registering the data view hands its subscription to the base fragment's lifecycle
        // handling.
        return new SubscriptionInfo[]{_dataView};
    }
}
