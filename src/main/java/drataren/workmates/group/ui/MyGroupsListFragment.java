/*
 * Lists groups from GroupUISource, filtered by the latest GroupFilter pushed through onFilter. The
 * company feed is sorted ahead of the other groups. A BehaviorSubject holds the current filter and
 * is combined with the group stream, so both a new filter and a group update re-run the filtering.
 * The ListDataView refreshes by issuing SyncMyGroupAction. Network state from NotificationStore,
 * the _hasFilter flag and the loading indicator decide which of the no-internet, empty-search and
 * empty views is shown. Scrolling shows or hides the create-channel button only when channels are
 * enabled in settings, and tapping a row logs an analytics event and opens the channel detail.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.CustomClickableSpan;
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView;
import drataren.workmates.shared.ui.scrolling.IDetectScrollRecyclerView;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class MyGroupsListFragment extends HomeFragment implements IGroupFilter, IDetectScrollRecyclerView {
    /**
     * Seeded with a new GroupFilter so combineLatest can emit the first list without waiting for
     * onFilter.
     */
    private BehaviorSubject<GroupFilter> _filterSource;
    private FloatingActionButton _fabCreateGroup;
    private ListDataView<GroupUIModel> _listGroupDataView;
    private GroupListAdapter _adapter;
    private boolean _showActionButton;
    private boolean _hasFilter;
    private boolean _isOnline = true;

    private Observable<GroupFilter> _obsFilter;
    /**
     * The discover span captures whatever value this field holds when buildDiscoverText runs
     * during view creation. A later setOnDiscoverAction call does not reach a view that is already
     * built.
     */
    private Action0 _onDiscoverClick;

    public MyGroupsListFragment() {
        super();

        _filterSource = BehaviorSubject.create(new GroupFilter());
        _obsFilter = _filterSource.asObservable();
    }

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Registered on resume, so the analytics event is logged every time the fragment resumes,
        // not only once.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadMyChannel()).start();
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_group_list_fragment, container, false);

        // Read once per view creation. It decides both whether the FAB is shown and what
        // allowScrollChanged returns.
        _showActionButton = SettingStore.instance.isChannelEnabled();

        AutoHideKeyboardRecyclerView groupListView = (AutoHideKeyboardRecyclerView) view.findViewById(R.id.groupLst);
        groupListView.setRootView(view);

        RecyclerView.ItemDecoration itemDecoration = UIHelper.createItemDecoration(UIHelper.convertPxToDp(view, 8));

        // The item animator is cast to SimpleItemAnimator and change animations are turned off, so
        // rows that are updated in place do not cross-fade.
        groupListView.addItemDecoration(itemDecoration);
        ((SimpleItemAnimator) groupListView.getItemAnimator()).setSupportsChangeAnimations(false);

        final View emptyView = view.findViewById(R.id.emptyView);
        TextView txtMain = (TextView) view.findViewById(R.id.txtMain);
        txtMain.setText(getString(R.string.not_join_any_group));
        final TextView txtSub = (TextView) view.findViewById(R.id.txtSub);
        txtSub.setText(buildDiscoverText());
        // A plain TextView does not deliver clicks to spans, so this touch listener is what makes
        // the discover span in txtSub respond.
        txtSub.setOnTouchListener(UIHelper.customTouchForMentionSpan);

        final View emptySearchResultView = view.findViewById(R.id.groupEmptySearchResult);
        final View noInternetView = view.findViewById(R.id.noInternetView);
        // Returning true for every event keeps taps and scrolls from reaching the list behind the
        // no-internet view while it is shown.
        noInternetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume all touches on this view
                return true;
            }
        });

        _adapter = new GroupListAdapter(true, new Action1<GroupUIModel>() {
            @Override
            public void call(GroupUIModel data) {
                Context context = getContext();

                // The click can arrive after the fragment has lost its context, and in that case
                // nothing is logged or opened.
                if (context == null)
                    return;

                new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadChannelDetailFromMyChannel()).start();
                // emptySearchResultView only serves as an anchor view for hiding the keyboard.
                UIHelper.hideKeyboard(emptySearchResultView);

                ChannelDetailActivity.startActivity(context, data.group.getId());
            }
        }) {
            @Override
            protected int onSort(GroupUIModel lhs, GroupUIModel rhs) {
                // Any company feed group is placed before any other group. Pairs with no company
                // feed fall back to the adapter's default order.
                if (GroupHelper.isCompanyFeed(lhs.group.id))
                    return -1;
                if (GroupHelper.isCompanyFeed(rhs.group.id))
                    return 1;

                return super.onSort(lhs, rhs);
            }
        };
        // The view is kept in a field so setupSubscribers can return it, and its RecyclerView is
        // taken to attach the scroll listener below.
        RecyclerView recyclerView = (this._listGroupDataView = new ListDataView<GroupUIModel>((LoadingIndicator) view.findViewById(R.id.loadingIndicator),
                groupListView,
                _adapter) {
            // Each ListDataView instance owns its own GroupUISource.
            GroupUISource groupUISource = new GroupUISource();

            @Override
            protected ActionBase onSyncData() {
                return new SyncMyGroupAction();
            }

            @Override
            protected Observable<Collection<GroupUIModel>> createDataSource() {
                Observable<Collection<GroupUIModel>> obsGroupList = groupUISource.groups(true);

                return Observable.combineLatest(obsGroupList, _obsFilter, new Func2<Collection<GroupUIModel>, GroupFilter, Collection<GroupUIModel>>() {
                    @Override
                    public Collection<GroupUIModel> call(Collection<GroupUIModel> groupObjects,
                                                         GroupFilter groupFilter) {
                        List<GroupUIModel> newData = new ArrayList<GroupUIModel>();

                        // A null source yields an empty list rather than null, so onDataChanged
                        // sees it as no data.
                        if (groupObjects == null)
                            return newData;

                        for (GroupUIModel data : groupObjects) {
                            if (GroupHelper.filterChannel(data, groupFilter) == true)
                                newData.add(data);
                        }

                        return newData;
                    }
                });
            }

            @Override
            protected void onDataChanged(Collection<GroupUIModel> data) {
                // Example: offline with a filter active and no matches. The no-internet and
                // empty-search views both show, while the empty view stays hidden because a filter
                // is set.
                boolean hasData = !CollectionHelper.isEmpty(data);

                noInternetView.setVisibility(!_isOnline && !hasData ? View.VISIBLE : View.GONE);
                emptySearchResultView.setVisibility(!hasData && _hasFilter ? View.VISIBLE : View.GONE);
                emptyView.setVisibility((loadingIndicator.isShow() || _hasFilter || hasData) ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                super.onActionExecuted(action, error);

                if(action instanceof SyncMyGroupAction)
                {
                    // Unlike onDataChanged, this check reads the filter text from the adapter
                    // rather than the _hasFilter flag.
                    boolean isEmptySearch = loadingIndicator.isShow() == false && StringHelper.isEmpty(_adapter.getFilterValue()) ;

                    // After a sync, the empty view's visibility is replaced outright. It shows
                    // only when loading is done, the adapter filter text is empty, and the sync
                    // reported an empty result.
                    emptyView.setVisibility(isEmptySearch && ((SyncMyGroupAction) action).isEmptyResult() ? View.VISIBLE : View.GONE);
                }
            }
        }).getRecyclerView();

        if (recyclerView != null) {
            // This fragment is passed in as the callback target for scrollChanged and
            // allowScrollChanged.
            DetectScrollRecyclerView detectScrollRV = new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(view), this);

            recyclerView.addOnScrollListener(detectScrollRV);
        }

        _fabCreateGroup = (FloatingActionButton) view.findViewById(R.id.fab);
        // When channels are disabled the FAB is hidden and no click listener is set.
        // allowScrollChanged also returns false in that case.
        if (!_showActionButton) {
            _fabCreateGroup.hide();
        } else {
            _fabCreateGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupHelper.openCreateChannel(getContext());
                }
            });
        }

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _isOnline is only read inside onDataChanged, so a network change takes effect on the
        // next list emission, not immediately.
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        _isOnline = isOnline;
                    }
                },
                this._listGroupDataView
        };
    }

    private Spanned buildDiscoverText() {
        // The spaces around the link text separate it from the two surrounding message parts, and
        // the span below covers them as well.
        SpannableString discoverLink = new SpannableString(" ".concat(getString(R.string.discover)).concat(" "));

        // The span makes the whole link bold and runs _onDiscoverClick as it stands at this
        // moment.
        discoverLink.setSpan(new CustomClickableSpan(_onDiscoverClick, Typeface.DEFAULT_BOLD, null), 0, discoverLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.recommend_discover_first_part));

        message.append(discoverLink).append(getString(R.string.recommend_discover_second_part));

        return message;
    }

    public void setOnDiscoverAction(Action0 onDiscoverClick) {
        _onDiscoverClick = onDiscoverClick;
    }

    @Override
    public void scrollChanged(boolean show) {
        AnimationHelper.animateScrollFAB(_fabCreateGroup, show);
    }

    @Override
    public boolean allowScrollChanged() {
        return _showActionButton;
    }

    @Override
    public void onFilter(GroupFilter filter) {
        // The flag is set before onNext, so any list change this emission triggers already sees
        // the new value. A null filter counts as no filter.
        _hasFilter = filter !=null && filter.hasFilter();
        _filterSource.onNext(filter);
    }
}
