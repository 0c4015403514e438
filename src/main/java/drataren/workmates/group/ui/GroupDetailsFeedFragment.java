/*
 * Shows one group's post timeline in a RecyclerView, with a header (pending-post bar and channel
 * message) and a footer (load-more indicator), using one layout when "$showOnFeed" is set and a
 * details-screen layout with extra top offsets otherwise. onCreateContentView reads the arguments
 * and builds the views and the PagingDataView, and setupSubscribers then feeds store observables
 * into that list and into several small anonymous subscribers. Those subscribers update the shared
 * flags hasData, isSyncing, isOnline, _showPending and _showMessage. switchView combines the flags
 * to decide which one of the list, loading placeholder, empty, empty-search or no-internet view is
 * visible. Feed paging and refresh send SyncFeedAction objects for the current feedFilter and
 * group id, and results for any other filter are ignored.
 */
package drataren.workmates.group.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.RestrictUIModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;
import drataren.workmates.social.timeline.ui.list.SocialActionMenu;
import drataren.workmates.social.timeline.ui.list.TimelineAdapter;
import drataren.workmates.social.timeline.ui.list.TimelineFragment;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class GroupDetailsFeedFragment extends FragmentBase {
    /**
     * Read from the "$groupId" argument in onCreateContentView; every sync action, data source and
     * the pending-post screen is scoped to this id.
     */
    private String _groupId;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private ReactRecyclerView _reactRecyclerView;

    private LoadingLayout _placeHolderView1;
    private LoadingLayout _placeHolderView2;
    private LoadingLayout _placeHolderView3;
    private View _placeHolderLayout;
    private TextView _txtDescription;
    private TextView _txtNewPost;

    private SocialActionMenu _socialActionMenu;
    private ConfirmDialog _confirmDialog;
    private TextView _txtPendingNumber;
    private TextView _txtChannelMessage;
    private View _emptySearchView;
    private View _noInternetView;
    private ViewGroup _detailOverlayView;
    private ViewGroup _overlayAppBarView;
    private ViewGroup _overlayFeedView;
    private View _pendingView;
    /**
     * Last pending-post count from the group info stream, with null mapped to 0; it drives the
     * pending bar and the header offset used in showViewByType.
     */
    private int _pendingCount;
    private ViewGroup _viewEmptyContent;
    /**
     * Pixel sizes set once in _initListDataView from 48, 70 and 8 dp; the details screen uses them
     * to push the list, new-post hint and empty views down, and the gap is added twice around the
     * pending bar.
     */
    private int _paddingSize;
    private int _marginSize;
    private int _marginGapSize;

    /**
     * True when GroupHelper.isCompanyFeed accepts the group id; it enables the restriction sync,
     * hides the post menu until restrictions arrive, skips SyncMyGroupAction and rewrites item
     * group ids.
     */
    private boolean _isCompanyChannel;
    /**
     * Chooses between the two layouts and turns off all details-screen padding and margins in
     * _setDetailStyle.
     */
    private boolean _showOnFeed;

    /**
     * Flags combined by switchView; isSyncing starts true so the first switch shows the loading
     * placeholder until a sync for the current filter finishes or the posts turn out to be hidden.
     */
    protected boolean isOnline = true;
    protected boolean hasData = false;
    protected boolean isSyncing = true;

    protected PagingDataView<SocialItemUIModel<SocialItem>> listDataView;
    protected FeedFilter feedFilter = new FeedFilter();
    private MoreItemsDataView<Boolean> _hasMoreItemsView;
    /**
     * The subject starts with feedFilter as its current value, so obsFilter replays it to the
     * group social source on subscribe; SyncFeedAction results are matched against
     * feedFilter.hashCode().
     */
    protected BehaviorSubject<FeedFilter> filterSource = BehaviorSubject.create(feedFilter);
    protected Observable<FeedFilter> obsFilter = filterSource.asObservable();
    /**
     * Set only by bindHeaderFeed; either flag keeps switchView on LIST for an empty feed so the
     * header row stays reachable.
     */
    private boolean _showPending;
    private boolean _showMessage;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // On each resume, the pending-approval notice is shown at most once, because the flag is
        // cleared right after; later resumes stay silent until something sets it again.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                if (SocialItemHelper.isShowApproval) {
                    SnackBarMessage.showNotification("Your post has been submitted and is pending approval by an admin or moderator.");
                }
                SocialItemHelper.isShowApproval = false;
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment needs its arguments Bundle set before the view is created, because both
        // keys are read from it here.
        _groupId = getArguments().getString("$groupId");
        _showOnFeed = getArguments().getBoolean("$showOnFeed");
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);

        View contentView = inflater.inflate(_showOnFeed
                ? R.layout.group_feed_fragment
                : R.layout.group_details_feed_fragment, container, false);

        // This must run before the subscribers are used, because listDataView, _hasMoreItemsView
        // and the header views are only assigned inside _initListDataView.
        _initListDataView(contentView);
        _initDialogs();
        return contentView;
    }

    /**
     * Called with every non-null group details update before the header is rebound; it does
     * nothing here, so a subclass can override it.
     */
    protected void onGroupUpdate(Group group) {

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The list and footer views come first, followed by subscribers for pending count,
        // new-post hint, network state, settings, group details and posting restriction.
        return new SubscriptionInfo[] {
                listDataView,
                _hasMoreItemsView,
                new DataView<Integer>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // While the approval notice still waits to be shown, no pending-count sync
                        // starts; otherwise GetPendingCountAction refreshes the count that the
                        // group info stream then emits.
                        return SocialItemHelper.isShowApproval
                                ? null
                                : new GetPendingCountAction(_groupId);
                    }

                    @Override
                    protected Observable<Integer> createDataSource() {
                        // Only the pendingPostCount field of each group info emission is passed
                        // on.
                        return GroupHelper.obsGroupInfo(_groupId).map(new Func1<GroupInfoModel, Integer>() {
                            @Override
                            public Integer call(GroupInfoModel o) {
                                return o.pendingPostCount;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(Integer data) {
                        _pendingCount = data == null ? 0 : data;
                        // The bar needs both the member flag from bindHeaderFeed and a positive
                        // count.
                        switchView();
                        // The number is updated even when the bar stays hidden, so it is current
                        // once the member flag or count makes the bar visible.
                        _txtPendingNumber.setText(String.valueOf(_pendingCount));
                        _pendingView.setVisibility(_showPending && _pendingCount > 0 ? View.VISIBLE : View.GONE);
                    }
                },
                new SubscriptionInfo<String>() {
                    @Override
                    protected Observable<String> createDataSource() {
                        return StoreFactory.get(SocialStore.class).newItemChanged();
                    }

                    @Override
                    protected void onDataChanging(String data) {
                        // The hint appears only when the changed item belongs to this group and
                        // the first visible position is above 0, so it stays hidden while the list
                        // is already at its top.
                        boolean isShow = StringHelper.equals(_groupId, data)
                                && listDataView.findFirstVisibleItemPosition() > 0;
                        _txtNewPost.setVisibility(isShow? View.VISIBLE: View.GONE);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        // A null network state counts as offline, which can lead switchView to
                        // NO_INTERNET when there is no data.
                        isOnline = data != null && data;
                        switchView();
                    }
                },
                new SubscriptionInfo<SettingsModel>() {
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel data) {
                        _socialActionMenu.setTimeOffEnabled(data.isTimeOffEnabled());
                    }
                },
                new SubscriptionInfo<GroupDetailsUIModel>() {
                    GroupUISource groupUISource = new GroupUISource();

                    @Override
                    protected Observable<GroupDetailsUIModel> createDataSource() {
                        return groupUISource.group(_groupId);
                    }

                    @Override
                    protected void onDataChanging(GroupDetailsUIModel data) {
                        // Null group details are skipped, so the header, description and menu keep
                        // their last state.
                        if (data == null) {
                            return;
                        }

                        onGroupUpdate(data.group);
                        // bindHeaderFeed updates the pending and message flags and calls
                        // switchView, so an empty feed can move between LIST and EMPTY here.
                        bindHeaderFeed(data.isIncludeCurrentUser, data.isChannelAdmin, data.isModerator);
                        _txtDescription.setText(data.isIncludeCurrentUser
                                ? getResources().getString(R.string.in_group_feed_empty)
                                : getResources().getString(R.string.out_group_feed_empty));
                        // The company channel always shows the menu at this point, other groups
                        // only when allowPost is true; the restriction subscriber also sets this
                        // visibility, and the later emission decides.
                        boolean isShown = _isCompanyChannel || data.allowPost();
                        _socialActionMenu.setVisibility(isShown ? View.VISIBLE : View.GONE);
                    }
                },
                new DataView<RestrictUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Only the company channel syncs restrictions; for other groups no action
                        // is started, and the stream still emits whatever the store holds.
                        if (!_isCompanyChannel) {
                            return null;
                        }

                        return new SyncRestrictionAction();
                    }

                    @Override
                    protected Observable<RestrictUIModel> createDataSource() {
                        return AuthenticationStore.instance.restriction.map(new Func1<List<RestrictModel>, RestrictUIModel>() {
                            @Override
                            public RestrictUIModel call(List<RestrictModel> restrictModels) {
                                return new RestrictUIModel(restrictModels, false);
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(RestrictUIModel data) {
                        // Outside the company channel the menu is always made visible here; inside
                        // it, only for a non-empty restriction list, so an empty or null list
                        // hides it.
                        UIHelper.setVisibility(_socialActionMenu, !_isCompanyChannel
                                || (data != null && data.data != null && data.data.size() > 0));
                    }
                }
        };
    }

    private void _initDialogs() {
        // Single-button notice opened by the action-group listener of any post; hideSubBtn leaves
        // only the okay button.
        _confirmDialog = new ConfirmDialog(getContext()
                , R.drawable.attention
                , StringHelper.fromHtml(getString(R.string.action_validate_group_to_post))
                , getString(R.string.okay));
        _confirmDialog.hideSubBtn();
    }

    private void _initListDataView(View contentView) {
        _detailOverlayView = (ViewGroup) contentView.findViewById(R.id.detailOverlayView);
        _socialActionMenu = (SocialActionMenu) contentView.findViewById(R.id.actionMenu);
        // The array is built from the overlay fields as they are now; the setters only store
        // fields, so setOverlayView has to run after them to hand the new views to the menu.
        _socialActionMenu.setOverlayViews(new ViewGroup[]{
                _overlayFeedView,
                _overlayAppBarView,
                _detailOverlayView
        });
        // The menu starts in the not-scrolled state and is tied to this group for posting.
        _socialActionMenu.setScrollChanged(false);
        _socialActionMenu.setGroupId(_groupId);
        _reactRecyclerView = (ReactRecyclerView) contentView.findViewById(R.id.recyclerView);
        _reactRecyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(contentView, 8)));
        // Scrolling is reported to the action menu, with the menu's scroll height taken from
        // UIHelper.getScrollFABHeight.
        _reactRecyclerView.addOnScrollListener(new DetectScrollRecyclerView(
                UIHelper.getScrollFABHeight(_socialActionMenu)
                , _socialActionMenu));

        _viewEmptyContent = (ViewGroup) contentView.findViewById(R.id.viewEmptyContent);
        _txtDescription = (TextView) contentView.findViewById(R.id.txtDescription);
        _txtNewPost = (TextView) contentView.findViewById(R.id.txtNewPost);
        _txtNewPost.setOnClickListener(_onNewPostClickListener);

        _noInternetView = contentView.findViewById(R.id.noInternetView);
        _emptySearchView = contentView.findViewById(R.id.emptySearchView);
        _placeHolderLayout = contentView.findViewById(R.id.placeHolderLayout);
        _placeHolderView1 = (LoadingLayout) contentView.findViewById(R.id.placeHolderViewFirst);
        _placeHolderView2 = (LoadingLayout) contentView.findViewById(R.id.placeHolderViewSecond);
        _placeHolderView3 = (LoadingLayout) contentView.findViewById(R.id.placeHolderViewThird);

        // Lift the action menu above the action bar when shown on the details screen
        TypedValue tv = new TypedValue();
        if (!_showOnFeed && getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            ViewGroup.LayoutParams layoutParams = _socialActionMenu.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // The bottom margin is the action bar height in pixels plus the converted value of
                // 25. For example, a 56 dp bar at density 2 gives 112 px before that extra is
                // added.
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                int footerWeight = UIHelper.convertPxToDp(_socialActionMenu, 25);
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, actionBarHeight + footerWeight);
            }
        }

        // The cast requires the recycler's animator to be a SimpleItemAnimator; turning off change
        // animations makes items updated in place rebind without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = _reactRecyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        TimelineAdapter adapter = new TimelineAdapter() {
            @Override
            protected SocialItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                // Every holder gets both listeners: reactions toggle touch interception on the
                // recycler, and the group action opens the confirm dialog.
                SocialItemViewHolder holder = ViewHolderFactory.getView(parent, viewType);
                holder.setOnReactionListener(_onItemReactionListener);
                holder.setActionGroupListener(_onActionGroupListener);
                return holder;
            }

            @Override
            protected int onSort(SocialItemUIModel<SocialItem> firstItem, SocialItemUIModel<SocialItem> secondItem) {
                return SortHelper.onSort(firstItem.socialItem, secondItem.socialItem);
            }

            @Override
            protected boolean isMatchedFilter(SocialItemUIModel<SocialItem> item, String filterKey) {
                // Pending posts and local bundle items never appear in this list, even when the
                // base filter would accept them.
                return !item.socialItem.isPending
                        && !item.socialItem.isLocalBundle
                        && super.isMatchedFilter(item, filterKey);
            }
        };

        // The placeholder starts before the data view exists, matching isSyncing starting true, so
        // loading is shown from the first frame.
        startPlaceHolderView();
        listDataView = new PagingDataView<SocialItemUIModel<SocialItem>>(
                _reactRecyclerView,
                adapter,
                PagingDataView.ScrollType.FIRST) {
            // Written by the combine function on every emission and read in onDataChanging; false
            // until the group is known.
            boolean hasSeePost;
            GroupUISource groupUISource = new GroupUISource();
            GroupSocialUISource groupSocialUISource = new GroupSocialUISource();

            @Override
            protected ActionBase onNextAction() {
                // Older pages use MORE, pull-to-refresh uses LATEST and a full sync uses CHANGE,
                // each with the current filter and group id.
                return new SyncFeedAction(feedFilter, _groupId, DetectLoadType.MORE);
            }

            @Override
            protected ActionBase onPreviousAction() {
                return new SyncFeedAction(feedFilter, _groupId, DetectLoadType.LATEST);
            }

            @Override
            protected ActionBase onSyncData() {
                if (!_isCompanyChannel) {
                    // For ordinary groups, SyncMyGroupAction is also started directly, and its
                    // result is not awaited.
                    new SyncMyGroupAction().start();
                }

                return new SyncFeedAction(feedFilter, _groupId, DetectLoadType.CHANGE);
            }

            @Override
            protected Observable<Collection<SocialItemUIModel<SocialItem>>> createDataSource() {
                // combineLatest emits only after both the group and the feed source have emitted,
                // then again on any change of either.
                return Observable.combineLatest(
                        groupUISource.group(_groupId),
                        groupSocialUISource.dataSource(_groupId, obsFilter),
                        new Func2<GroupDetailsUIModel, Collection<SocialItemUIModel<SocialItem>>, Collection<SocialItemUIModel<SocialItem>>>() {
                            @Override
                            public Collection<SocialItemUIModel<SocialItem>> call(
                                    GroupDetailsUIModel dataInfo,
                                    Collection<SocialItemUIModel<SocialItem>> dataSource) {
                                // Posts are visible only when the group is known and is Open or
                                // includes the current user. For example, a closed group and a
                                // non-member give an empty list, even though the feed source has
                                // items.
                                hasSeePost = dataInfo.group != null &&
                                        (dataInfo.group.privacyType == GroupType.Open || dataInfo.isIncludeCurrentUser);

                                // Company-feed items get their groupId overwritten with this
                                // group's id, changing the shared models in place.
                                if (dataSource != null && GroupHelper.isCompanyFeed(_groupId)) {
                                    for (SocialItemUIModel<SocialItem> model : dataSource) {
                                        model.socialItem.groupId = _groupId;
                                    }
                                }

                                return hasSeePost
                                        ? dataSource
                                        : new ArrayList<SocialItemUIModel<SocialItem>>();
                            }
                        }
                );
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable throwable) {
                if (action instanceof SyncFeedAction) {
                    SyncFeedAction syncFeedAction = (SyncFeedAction) action;
                    // A result for an older or different filter is dropped, compared by hash, so
                    // it cannot end the loading state for the current one.
                    if (syncFeedAction.getFilterKey() != feedFilter.hashCode()) {
                        return;
                    }

                    // A finished sync for this filter ends the loading state. If it returned
                    // items that have not arrived yet, the view is switched by onDataChanged when
                    // they arrive. Otherwise the view is switched here, so it can leave LOADING.
                    isSyncing = false;
                    boolean hasData = syncFeedAction.hasData();
                    if (hasData && !GroupDetailsFeedFragment.this.hasData) {
                        return;
                    }

                    switchView();
                }
            }

            @Override
            protected void onDataChanging(Collection<SocialItemUIModel<SocialItem>> data) {
                super.onDataChanging(data);
                // When posts are hidden, no sync will fill the list, so loading ends here and the
                // next switch can show the header or empty state.
                if (!hasSeePost) {
                    isSyncing = false;
                }

                // The footer spinner runs only while posts are visible.
                _hasMoreItemsView.showLoading(hasSeePost);
            }

            @Override
            protected void onDataChanged(Collection<SocialItemUIModel<SocialItem>> data) {
                super.onDataChanged(data);
                hasData = !CollectionHelper.isEmpty(data);
                // While a sync is still running, the view stays on LOADING; onActionExecuted
                // switches it once the sync for this filter finishes.
                if (!isSyncing) {
                    switchView();
                }

                // With ScrollType.FIRST, every non-empty update scrolls back to the top.
                if (hasData && getScrollType() == PagingDataView.ScrollType.FIRST) {
                    scrollToTop();
                }
            }
        };

        // Inflated with the recycler as parent only for layout params; listDataView.header adds it
        // to the list.
        View headerView = LayoutInflater.from(_reactRecyclerView.getContext()).inflate(R.layout.channel_feed_header_view, _reactRecyclerView, false);
        _pendingView = headerView.findViewById(R.id.pendingView);
        _txtPendingNumber = (TextView) headerView.findViewById(R.id.txtNumber);
        _txtChannelMessage = (TextView) headerView.findViewById(R.id.txtChannelMessage);
        UIHelper.setGradientColor(_txtPendingNumber.getBackground(), getResources().getColor(R.color.white));

        View loadMoreView = LayoutInflater.from(_reactRecyclerView.getContext()).inflate(R.layout.social_list_footer_view, _reactRecyclerView, false);
        // The store's obsMoreGroupItems drives onDataChanging, while listDataView calls
        // showLoading after each list update; both toggle the spinner and the text in the same
        // way.
        _hasMoreItemsView = new MoreItemsDataView<Boolean>(loadMoreView) {
            private LoadingIndicator _indicator;
            private TextView _txtMoreItems;

            @Override
            protected void onInitialize(View itemView) {
                _indicator = (LoadingIndicator) itemView.findViewById(R.id.indLoadOldPost);
                _txtMoreItems = (TextView) itemView.findViewById(R.id.txtMorePost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(SocialStore.class).obsMoreGroupItems;
            }

            @Override
            protected void onDataChanging(Boolean data) {
                _indicator.showOrHideIndicator(data);
                // When loading, the text is GONE; otherwise it is INVISIBLE, which keeps its space
                // in the footer.
                _txtMoreItems.setVisibility(data ? View.GONE : View.INVISIBLE);
            }

            @Override
            public void showLoading(boolean doIt) {
                _indicator.showOrHideIndicator(doIt);
                _txtMoreItems.setVisibility(doIt ? View.GONE : View.INVISIBLE);
            }
        };

        _marginSize = UIHelper.convertDpToPx(contentView, 70);
        _paddingSize = UIHelper.convertDpToPx(contentView, 48);
        _marginGapSize = UIHelper.convertDpToPx(contentView, 8);
        _swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        // The refresh layout, header and footer are all attached to the list in one chained call.
        listDataView.swipeRefreshLayout(_swipeRefreshLayout).header(headerView).footer(loadMoreView);
        _pendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pending-post screen for this group with the last known count.
                PendingPostActivity.startActivity(getContext(), _groupId, _pendingCount);
            }
        });

        // Details-screen offsets are applied once here; showViewByType later adjusts the empty and
        // no-internet margins again.
        _setDetailStyle(_swipeRefreshLayout, _paddingSize, _marginSize);
        if (_isCompanyChannel) {
            // In the company channel the menu starts hidden, and the restriction or group
            // subscribers may show it later.
            UIHelper.setVisibility(_socialActionMenu, false);
        }
    }

    /**
     * Only MarginLayoutParams get the new top margin; any other layout params are left as they
     * are.
     */
    private void _setLayoutMargin(ViewGroup.LayoutParams layoutParams, int topMargin) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topMargin;
        }
    }

    private void _setDetailStyle(SwipeRefreshLayout _swipeRefreshLayout, int paddingSize, int marginSize) {
        if (_showOnFeed) {
            return;
        }

        // On the details screen the list content, refresh spinner, new-post hint, empty view and
        // placeholder are all shifted down by the same fixed amounts.
        _reactRecyclerView.setPadding(0, paddingSize, 0, 0);
        _swipeRefreshLayout.setProgressViewOffset(false, 0, paddingSize);
        _setLayoutMargin(_txtNewPost.getLayoutParams(), marginSize);
        _setLayoutMargin(_viewEmptyContent.getLayoutParams(), paddingSize);
        _setLayoutMargin(_placeHolderLayout.getLayoutParams(), paddingSize);
    }

    /**
     * A zero-duration animation moves the menu at once to translationY viewHeight.
     */
    public void scrollChanged(boolean isShow, int viewHeight) {
        _socialActionMenu.setScrollChanged(isShow);
        _socialActionMenu.animate().setDuration(0).translationY(viewHeight);
    }

    public void setOverlayAppBarView(ViewGroup viewGroup) {
        this._overlayAppBarView = viewGroup;
    }

    public void setOverlayIndView(ViewGroup viewGroup) {
        this._overlayFeedView = viewGroup;
    }

    /**
     * This does nothing before the view is created; afterwards it re-sends the current overlay
     * fields to the menu.
     */
    public void setOverlayView() {
        if (_socialActionMenu != null) {
            _socialActionMenu.setOverlayViews(new ViewGroup[]{
                    _overlayFeedView,
                    _overlayAppBarView,
                    _detailOverlayView
            });
        }
    }

    /**
     * Both methods use the menu built in _initListDataView, so they need the view to exist.
     */
    public boolean isShow() {
        return _socialActionMenu.isShow();
    }

    public void hideActionMenu() {
        _socialActionMenu.hideAnimations();
    }

    private Delegate<Boolean> _onItemReactionListener = new Delegate<Boolean>() {
        @Override
        public void execute(Object sender, Boolean data) {
            // While a reaction gesture is active, the flag tells the recycler whether to intercept
            // touches.
            _reactRecyclerView.setInterceptOnTouch(data);
        }
    };

    private Delegate<SocialItem> _onActionGroupListener = new Delegate<SocialItem>() {
        @Override
        public void execute(Object sender, SocialItem item) {
            _confirmDialog.show();
        }
    };

    public void bindHeaderFeed(boolean isMember, boolean isChannelAdmin, boolean isModerator) {
        // Members without admin or moderator roles see the pending bar, and non-members without
        // those roles see the channel message. For example, member true and moderator true gives
        // neither.
        _showPending = isMember && !isChannelAdmin && !isModerator;
        _showMessage = !isMember && !isChannelAdmin && !isModerator;

        // switchView runs first so the type reflects the new flags before the header views change.
        switchView();
        _txtChannelMessage.setVisibility(_showMessage ? View.VISIBLE : View.GONE);
        _pendingView.setVisibility(_showPending && _pendingCount > 0 ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener _onNewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the hint scrolls the list to its top and hides the hint until the next
            // new-item event.
            listDataView.scrollToTop();
            _txtNewPost.setVisibility(View.GONE);
        }
    };

    protected void startPlaceHolderView() {
        _placeHolderView1.startAnimation();
        _placeHolderView2.startAnimation();
        _placeHolderView3.startAnimation();

        _placeHolderLayout.setVisibility(View.VISIBLE);
    }

    protected void finishPlaceHolderView() {
        _placeHolderView1.finishAnimation();
        _placeHolderView2.finishAnimation();
        _placeHolderView3.finishAnimation();
        _placeHolderLayout.setVisibility(View.GONE);
    }

    protected void switchView() {
        boolean isFilter = feedFilter.isFilter();
        // The checks apply in order: data wins, then an active sync, then an active filter, then
        // header flags, then the network state. For example, no data, sync done, no filter,
        // non-member without roles gives LIST, so only the header shows; the same state offline
        // without header flags gives NO_INTERNET.
        TimelineFragment.ShowType type = hasData
                ? TimelineFragment.ShowType.LIST
                : isSyncing
                ? TimelineFragment.ShowType.LOADING
                : isFilter
                ? TimelineFragment.ShowType.EMPTY_SEARCH
                : _showPending || _showMessage
                ? TimelineFragment.ShowType.LIST
                : isOnline
                ? TimelineFragment.ShowType.EMPTY :
                TimelineFragment.ShowType.NO_INTERNET;
        showViewByType(type);
    }

    protected void showViewByType(TimelineFragment.ShowType type) {
        if (type == TimelineFragment.ShowType.LOADING) {
            startPlaceHolderView();
        } else {
            finishPlaceHolderView();
        }

        // These two cases mark an empty feed kept on LIST by the header flags, so the empty or
        // no-internet view must sit below the pending bar instead of under it.
        boolean isNoInternet = !hasData && !isOnline && type == TimelineFragment.ShowType.LIST;
        boolean isPending = !hasData && _showPending && type == TimelineFragment.ShowType.LIST;

        if (!_showOnFeed) {
            // Example: at density 2 with a 60 px pending bar, the margin is 96 + 60 + 2 × 16 = 188
            // px; without the pending case it stays at 96 px.
            int emptyPadding = isPending
                    ? _paddingSize + _pendingView.getHeight() + _marginGapSize * 2
                    : _paddingSize;
            int noInternetPadding = isNoInternet
                    ? _paddingSize + _pendingView.getHeight() + _marginGapSize * 2
                    : _paddingSize;
            _setLayoutMargin(_viewEmptyContent.getLayoutParams(), emptyPadding);
            _setLayoutMargin(_noInternetView.getLayoutParams(), noInternetPadding);
        } else {
            // The feed layout has no base padding, so only the pending bar height and the two gaps
            // are added, or 0.
            int emptyPadding = isPending
                    ? _pendingView.getHeight() + _marginGapSize * 2
                    : 0;
            int noInternetPadding = isNoInternet
                    ? _pendingView.getHeight() + _marginGapSize * 2
                    : 0;
            _setLayoutMargin(_viewEmptyContent.getLayoutParams(), emptyPadding);
            _setLayoutMargin(_noInternetView.getLayoutParams(), noInternetPadding);
        }

        _reactRecyclerView.setVisibility(type == TimelineFragment.ShowType.LIST ? View.VISIBLE : View.GONE);
        _emptySearchView.setVisibility(type == TimelineFragment.ShowType.EMPTY_SEARCH ? View.VISIBLE : View.GONE);

        // The empty view shows for EMPTY and also in the pending case, where it appears alongside
        // the LIST recycler, offset below the header.
        final int emptyVisible = !isPending && type != TimelineFragment.ShowType.EMPTY
                ? View.GONE : View.VISIBLE;
        // The no-internet view shows for NO_INTERNET and for the offline empty-LIST case set up
        // above.
        final int noInternetVisible = !isNoInternet && type != TimelineFragment.ShowType.NO_INTERNET
                ? View.GONE : View.VISIBLE;
        _viewEmptyContent.setVisibility(emptyVisible);
        _noInternetView.setVisibility(noInternetVisible);
    }
}
