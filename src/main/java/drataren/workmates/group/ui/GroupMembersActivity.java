/*
 * Shows the members of one group as a list that can be narrowed by role and by search text. The
 * group id arrives in the "$groupId" extra that startActivity puts on the intent.
 * onCreateContentView binds the header, filter bar and recycler view, then builds a
 * MembersDataView, which setupSubscribers returns. That data view combines group details, people
 * and the role stream _obsFilter, and its combiner writes _group and peopleIds back into this
 * activity. Filter chips push a role index into _filterSource: 0 admins, 1 moderators, 2 members,
 * -1 all.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;

public class GroupMembersActivity extends ProcessActivity {
    //region PRIVATE VARIABLE
    String _loginUserId;
    /**
     * Stays null until the combiner first receives group details, so the add action does nothing
     * before then.
     */
    Group _group;
    String _groupId;
    /**
     * Comes from the group id; the combiner reads it to keep people who are not in the member list
     * and to hide the add button.
     */
    boolean _isCompanyChannel;
    /**
     * Holds the lowercased search text, or an empty string; MembersDataView reads it to decide
     * whether an empty result should show the empty-state view.
     */
    String _currentFilter;

    BackHeaderView _headerView;
    AutoHideKeyboardRecyclerView _recyclerView;
    View _viewEmptyState;

    private BehaviorSubject<Integer> _filterSource;
    /**
     * The initializer creates the subject and exposes it in one expression. Seeding it with -1
     * gives combineLatest a filter value at once, so the list can appear before any chip is
     * tapped.
     */
    Observable<Integer> _obsFilter = (_filterSource = BehaviorSubject.create(-1)).asObservable();

    private HeaderFilterView _filterView;

    /**
     * The array position of each filter is the role code sent to the combiner: Admins 0,
     * Moderators 1, Members 2.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[] {
            new HeaderFilterView.Filter("Admins", false),
            new HeaderFilterView.Filter("Moderators", false),
            new HeaderFilterView.Filter("Members", false) };


    private ListDataView<PeopleUIModel> _listDataView;
    //endregion

    ImmutableSet<String> peopleIds = new ImmutableSet<>(new String[0]);

    //region CONTENT VIEW
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.group_members_activity);

        // The combiner compares member ids with this id to decide whether the current user may add
        // members.
        _loginUserId = AuthenticationStore.getUserId();
        Intent intent = getIntent();
        _groupId = intent.getStringExtra("$groupId");
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);

        //region initial variable
        _headerView = findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.members));
        _headerView.showSearch(true);

        _filterView = findViewById(R.id.headerFilterView);
        _filterView.bindFilter(_filters);
        // Only one role chip can be active at a time, which matches the single integer sent
        // through _filterSource.
        _filterView.setSingle(true);

        _recyclerView = findViewById(R.id.recyclerView);
        _viewEmptyState = findViewById(R.id.viewEmptyState);

        _recyclerView.setRootView(findViewById(R.id.rootView));
        //endregion

        //region config data view
        PeopleListAdapter adapter = new PeopleListAdapter(){
            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
                return new PeopleListViewHolder(view, AuthenticationStore.getUserId());
            }
        };

        // This is created after the views are looked up, because MembersDataView.onDataChanged
        // reaches _headerView, _recyclerView and _viewEmptyState through this activity.
        _listDataView = new MembersDataView(this,_recyclerView, adapter);
        //endregion

        //region EVENTS
        _headerView.setAddAction(_onAddAction);
        _headerView.setBackAction(_onBackAction);
        _headerView.setSearchAction(_onSearchAction);
        _headerView.setBackSearchAction(_onBackSearchAction);
        _headerView.setSearchChangedAction(_onSearchChangedAction);

        _filterView.setResetListener(_onResetListener);
        _filterView.setItemListener(_onFilterItemListener);
        //endregion
    }
    //endregion

    //region SUBSCRIBER
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_listDataView};
    }
    //endregion

    //region ACTIONS
    private Action0 _onAddAction = new Action0() {
        @Override
        public void call() {
            // _group is set only by the combiner, so taps before the first group emission are
            // ignored.
            if(_group == null) return;

            // peopleIds holds only the rows the combiner last let through, so with a role filter
            // active only that subset goes to the selection screen.
            List<String> peoplesId = new ArrayList<>();
            for (String item:peopleIds) {
                peoplesId.add(item);
            }

            PeopleSelectionListActivity.start(GroupMembersActivity.this, CollectionHelper.toArray(String.class,peoplesId), null, true).subscribe(new Action1<Collection<String>>() {
                @Override
                public void call(Collection<String> peopleIds) {
                    // The ids picked on the selection screen are added to whatever group _group
                    // holds when the result arrives.
                    GroupHelper.addMembersToChannel(GroupMembersActivity.this, _group, peopleIds);
                }
            });
        }
    };

    private Action0 _onBackAction = new Action0() {
        @Override
        public void call() {
            finish();
        }
    };

    private Action0 _onBackSearchAction = new Action0() {
        @Override
        public void call() {
            // Leaving search hides the role filter bar.
            _filterView.setVisibility(View.GONE);
        }
    };

    private Action0 _onSearchAction = new Action0() {
        @Override
        public void call() {
            // Entering search shows the role filter bar.
            _filterView.setVisibility(View.VISIBLE);
        }
    };

    private Action1<String> _onSearchChangedAction = new Action1<String>() {
        @Override
        public void call(String currentFilter) {
            // A null text becomes an empty string. The value is lowercased before it is stored and
            // passed to the list filter.
            _currentFilter = currentFilter != null ? currentFilter.toLowerCase() : "";
            _listDataView.filter(_currentFilter);
        }
    };

    private Action0 _onResetListener = new Action0() {
        @Override
        public void call() {
            // A reset sends -1, which the combiner reads as no role filter, so every member is
            // listed again.
            _filterSource.onNext(-1);
        }
    };

    private Action2<Integer, Boolean> _onFilterItemListener = new Action2<Integer, Boolean>() {
        @Override
        public void call(Integer position, Boolean isActive) {
            // An active chip sends its position and an inactive one sends -1. For example, turning
            // Moderators on sends 1, and turning it off sends -1.
            if(position >= 0 && position <= _filters.length) {
                int filter = isActive ? position : -1;
                _filterSource.onNext(filter);
            }
        }
    };
    //endregion

    // region Static helpers
    public static void startActivity(Context context, String groupRefId) {
        // The extra key must match the one read in onCreateContentView, or _groupId will be null.
        Intent pushRequestActivity = new Intent(context, GroupMembersActivity.class);
        pushRequestActivity.putExtra("$groupId", groupRefId);
        context.startActivity(pushRequestActivity);
    }
    //endregion
}
