/*
 * Shows the groups a user can discover on a home tab, filtered by the latest filter, with a
 * floating create button that hides while scrolling. The group stream and the filter subject are
 * merged, so a new filter from onFilter re-filters the groups already loaded without another sync.
 * The network-state subscription writes _isOnline, and onDataChanged reads it together with
 * _hasFilter to pick which placeholder to show: no internet, no search results, or the plain empty
 * message. setOnCreateGroupAction has to be called before the content view is built, because
 * buildCreateGroupText puts the action's value into the clickable span at that moment.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncDiscoverGroupAction;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.constants.SecurityRoleType;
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

public class DiscoverGroupListFragment extends HomeFragment implements IGroupFilter, IDetectScrollRecyclerView {
    private GroupListAdapter _adapter;

    private ListDataView<GroupUIModel> _listGroupDataView;

    private FloatingActionButton _fabCreateGroup;

    private Action0 _onCreateGroupClick;

    /**
     * The subject starts with an empty GroupFilter, so combineLatest can emit as soon as the first
     * groups arrive, before any filter has been set.
     */
    private BehaviorSubject<GroupFilter> _filterSource;
    private Observable<GroupFilter> _obsFilter;
    /**
     * Starts as true so the no-internet view stays hidden until the network-state stream reports
     * otherwise.
     */
    private boolean _isOnline = true;
    /**
     * Mirrors the last filter passed to onFilter and decides whether an empty result shows the
     * search placeholder or the general empty view.
     */
    private boolean _hasFilter;
    /**
     * Read once each time the content view is built; it controls the FAB's visibility and, through
     * allowScrollChanged, whether scrolling animates it.
     */
    private boolean _showActionButton;

    public DiscoverGroupListFragment() {
        _filterSource = BehaviorSubject.create(new GroupFilter());
        _obsFilter = _filterSource.asObservable();
    }

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Logs a discover view on every resume, not just when the fragment is first created.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadDiscover()).start();
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.discover_group_list_fragment, container, false);
        _showActionButton = SettingStore.instance.isChannelEnabled();

        AutoHideKeyboardRecyclerView rc = (AutoHideKeyboardRecyclerView) v.findViewById(R.id.disCoverGroupLst);
        rc.setRootView(v);
        rc.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(v, 12)));

        //Disable change animation when calling notifyDataSetChanged
        ((SimpleItemAnimator) rc.getItemAnimator()).setSupportsChangeAnimations(false);

        final View emptyView = v.findViewById(R.id.emptyView);
        final TextView txtMain = (TextView) v.findViewById(R.id.txtMain);
        txtMain.setText(getString(R.string.discover_group_empty_msg));

        final TextView txtSub = (TextView) v.findViewById(R.id.txtSub);


        // For HR admins this text contains a clickable "create" span; for other users it is plain
        // text.
        txtSub.setText(buildCreateGroupText());
        txtSub.setOnTouchListener(UIHelper.customTouchForMentionSpan);


        final View emptySearchResultView = v.findViewById(R.id.groupEmptySearchResult);

        final View noInternetView = v.findViewById(R.id.noInternetView);
        // Returning true consumes any touch that lands on the no-internet view, so the touch does
        // not reach the views beneath it while it is shown.
        noInternetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        _adapter = new GroupListAdapter(false, new Action1<GroupUIModel>() {
            @Override
            public void call(GroupUIModel groupModel) {
                Context cx = getContext();
                // The click can arrive after the fragment has detached, when getContext() returns
                // null; in that case nothing opens.
                if (cx == null) {
                    return;
                }

                new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadChannelDetailFromDiscover()).start();
                UIHelper.hideKeyboard(emptySearchResultView);
                ChannelDetailActivity.startActivity(cx, groupModel.group.getId());
            }
        });

        _listGroupDataView = new ListDataView<GroupUIModel>((LoadingIndicator) v.findViewById(R.id.loadingIndicator), rc, _adapter) {
            GroupUISource groupUISource = new GroupUISource();

            @Override
            protected ActionBase onSyncData() {
                return new SyncDiscoverGroupAction();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Observable<Collection<GroupUIModel>> createDataSource() {
                // combineLatest runs the filter again whenever either input emits. For example, a
                // new filter from onFilter immediately re-filters the last group collection.
                return Observable.combineLatest(groupUISource.groups(false),
                        _obsFilter,
                        new Func2<Collection<GroupUIModel>, GroupFilter, Collection<GroupUIModel>>() {
                            @Override
                            public Collection<GroupUIModel> call(Collection<GroupUIModel> groups, GroupFilter filter) {
                                List<GroupUIModel> list = new ArrayList<GroupUIModel>();
                                // A null group collection becomes an empty list, so onDataChanged
                                // sees "no data" rather than null.
                                if (groups == null) {
                                    return list;
                                }

                                for (GroupUIModel group : groups) {
                                    if (GroupHelper.filterChannel(group, filter)) {
                                        list.add(group);
                                    }
                                }

                                return list;
                            }
                        });

            }

            @Override
            protected void onDataChanged(Collection<GroupUIModel> groups) {
                boolean hasData = !CollectionHelper.isEmpty(groups);
                // Example: offline, no groups and no filter gives noInternetView VISIBLE and
                // emptySearchResultView GONE, and emptyView is VISIBLE unless the loading
                // indicator is still showing.
                noInternetView.setVisibility(!_isOnline && !hasData ? View.VISIBLE : View.GONE);
                emptySearchResultView.setVisibility(!hasData && _hasFilter ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(loadingIndicator.isShow() || _hasFilter || hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable ex) {
                super.onActionExecuted(action, ex);
                // After a discover sync finishes, this replaces the empty-view choice made in
                // onDataChanged. The view shows only when loading has stopped, the adapter's
                // filter text is empty and the sync reported an empty result.
                if (action instanceof SyncDiscoverGroupAction) {
                    boolean isEmptySyncData = !loadingIndicator.isShow() && StringHelper.isEmpty(_adapter.getFilterValue())
                            && ((SyncDiscoverGroupAction) action).isEmptyResult();
                    emptyView.setVisibility(isEmptySyncData ? View.VISIBLE : View.GONE);
                }
            }
        };

        // Scroll detection to hide/show the FAB.
        RecyclerView rcView = _listGroupDataView.getRecyclerView();
        // If the data view has no RecyclerView, no scroll listener is added and the FAB never
        // hides on scroll.
        if (rcView != null) {
            rcView.addOnScrollListener(new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(v), this));
        }

        _fabCreateGroup = (FloatingActionButton) v.findViewById(R.id.fab);
        // When channels are disabled, the FAB is hidden and gets no click listener;
        // allowScrollChanged returning false keeps scrolling from animating it.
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

        return v;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected SubscriptionInfo[] setupSubscribers() {
        // The list data view is registered alongside the network-state subscriber, so both are
        // managed by the same fragment subscription setup.
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isConnectInternet) {
                        _isOnline = isConnectInternet;
                    }
                },
                _listGroupDataView
        };
    }

    private CharSequence buildCreateGroupText() {
        // Only HR admins get the sentence with a tappable "create" word; every other role gets a
        // plain recommendation string.
        if (AuthenticationStore.getUser().securityRole != SecurityRoleType.HrAdmin) {
            return getString(R.string.recommend_create_group_non_hr_admin);
        }

        SpannableStringBuilder s = new SpannableStringBuilder(getString(R.string.recommend_create_first_part));

        // The word is padded with spaces, and the span covers the padding too, so the bold
        // tappable area is set apart from the words around it.
        SpannableString sb = new SpannableString(" ".concat(getString(R.string.create)).concat(" "));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing to cover the second part appended
        // next.
        sb.setSpan(new CustomClickableSpan(_onCreateGroupClick, Typeface.DEFAULT_BOLD, null), 0, sb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.append(sb);

        s.append(getString(R.string.recommend_create_second_part));

        return s;
    }

    @Override
    public void onFilter(GroupFilter filter) {
        // A null filter counts as "no filter" for the placeholders, but it is still pushed into
        // the subject.
        _hasFilter = filter != null && filter.hasFilter();
        _filterSource.onNext(filter);
    }

    /**
     * Only takes effect for content views built after this call, since the span keeps the value it
     * was given when the view was built.
     */
    public void setOnCreateGroupAction(Action0 onCreateGroupClick) {
        this._onCreateGroupClick = onCreateGroupClick;
    }

    @Override
    public void scrollChanged(boolean hide) {
        // Handle hide/show FAB on RecyclerView
        AnimationHelper.animateScrollFAB(_fabCreateGroup, hide);
    }

    @Override
    public boolean allowScrollChanged() {
        // Scroll-driven hiding and showing of the FAB happens only when the channel setting
        // allowed the button.
        return _showActionButton;
    }
}
