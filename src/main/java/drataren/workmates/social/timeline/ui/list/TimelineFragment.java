/*
 * Drives a news feed screen: a paged, filterable list of social items with swipe-to-refresh, a
 * load-more footer and an optional horizontal group header, switching among list, loading
 * placeholder, empty, empty-search and no-internet views. The current FeedFilter is the shared
 * state: the search box and the two filter dialogs build a modified copy in _executeSyncFeed,
 * which publishes it through _filterSource to the list's data source and starts a LATEST sync. The
 * store subscriptions from setupSubscribers update flags such as _hasData, _isSyncing and
 * _hasInternet, and _switchView derives the visible view from them. The data views they return are
 * created in _initView, so onCreateContentView must run first.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncGroupColor;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.fragment.IBackStack;
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.RestrictUIModel;
import drataren.workmates.social.models.constants.PeoplePostType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class TimelineFragment extends HomeFragment {
    /**
     * The visible states _switchView chooses from; LOADING shows the animated placeholders and
     * hides the other four content views.
     */
    public enum ShowType {LIST, EMPTY, LOADING, NO_INTERNET, EMPTY_SEARCH}

    private PagingDataView<SocialItemUIModel<SocialItem>> _listDataView;
    private PagingDataView<GroupUIModel> _groupDataView;
    private ReactRecyclerView _reactRecyclerView;
    private HomeHeaderView _headerView;
    private LoadingLayout _loadingLayout, _placeHolderView1, _placeHolderView2, _placeHolderView3;
    private ViewGroup _viewEmptyContent;
    private TimelineAdapter _adapter;
    private MoreItemsDataView<Boolean> _hasMoreItemsView;
    private TextView _txtOffline, _txtNewPost;
    private HeaderFilterView _filterView;
    private View _rootView, _noInternetView, _emptySearchView, _footerListView, _headerListView, _placeHolderLayout;
    private SocialActionMenu _socialActionMenu;
    private ViewGroup _socialOverlayView;
    private Group _selectedGroup;
    private PostFilterDialog _postFilterDialog;
    private PeopleFilterDialog _peopleFilterDialog;
    /**
     * Post type keys passed in through setPostFilters; they are kept so a call made before the
     * view exists can be applied when onCreateContentView runs.
     */
    private List<String> _postTypes;
    private Collection<GroupUIModel> _groups;
    /**
     * Number of restriction entries from AuthenticationStore; any value above zero shows the
     * action menu.
     */
    private int _restrictSize;
    /**
     * Index of the header chip whose dialog was opened last (0 for post types, 1 for posted by);
     * _updateHeaderFilter writes its label into that chip.
     */
    private int _filterIndex;
    private boolean _ignoreChange, _showKeyboard, _hasOverlay, _hasData, _hasInternet;
    /**
     * Starts true, so an empty first emission of the list keeps the placeholders up instead of
     * showing an empty view.
     */
    private boolean _isSyncing = true;
    private FeedFilter _feedFilter;
    private final Observable<FeedFilter> _obsFilter;
    /**
     * Seeded with the initial filter, which is also stored in _feedFilter, so the list's data
     * source has a filter to use before any change is made.
     */
    private final BehaviorSubject<FeedFilter> _filterSource = BehaviorSubject.create(_feedFilter = new FeedFilter());
    /**
     * The order matters: _onFilterItemListener opens the post dialog for index 0 and the people
     * dialog for index 1.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[]{
            new HeaderFilterView.Filter("Post Types", true),
            new HeaderFilterView.Filter("Posted By", true)};

    public TimelineFragment() {
        _obsFilter = _filterSource.asObservable();
    }

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle fragmentLifeCycle) {
        // On resume the pending-approval notice is shown at most once, since the flag is reset
        // right after. The global layout listener is added on resume and removed on pause, so
        // keyboard detection only runs while the fragment is resumed.
        super.attachedLifeCycle(fragmentLifeCycle);
        fragmentLifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                if (SocialItemHelper.isShowApproval)
                    SnackBarMessage.showNotification("Your post has been submitted and is pending approval by an admin or moderator.");
                SocialItemHelper.isShowApproval = false;
                _rootView.getViewTreeObserver().addOnGlobalLayoutListener(_onGlobalLayoutListener);
            }
        });
        fragmentLifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                _rootView.getViewTreeObserver().removeOnGlobalLayoutListener(_onGlobalLayoutListener);
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view on later calls so the views, adapters and data views are not
        // built twice.
        if (_rootView != null) return _rootView;
        View view = inflater.inflate(R.layout.social_list_fragment, container, false);
        _rootView = view;

        _selectedGroup = new Group();
        _selectedGroup.id = GroupHelper.getFeedId();

        _initView(view);
        _initDialog(view);
        _startPlaceHolderView();
        // Applies post types stored before the view existed; setPostFilters returns early when the
        // dialogs or the filter view are still null.
        setPostFilters(_postTypes);
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Besides the three data views built in _initView, it subscribes to network state,
        // new-item notices, settings, the combined loading flag, restrictions and the group list.
        return new SubscriptionInfo[]{_listDataView, _groupDataView, _hasMoreItemsView, new SubscriptionInfo<Boolean>() {
            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(NotificationStore.class).networkState;
            }

            @Override
            protected void onDataChanging(Boolean isOnline) {
                _hasInternet = isOnline;
                _switchView();
            }
        }, new SubscriptionInfo<String>() {
            private final SocialStore _socialStore = StoreFactory.get(SocialStore.class);

            @Override
            protected Observable<String> createDataSource() {
                return _socialStore.newItemChanged();
            }

            @Override
            protected void onDataChanging(String dataChanged) {
                LinearLayoutManager layoutManager = _listDataView.getLinearLayoutManager();
                // The "new post" label is shown only when the emitted string is empty and the list
                // is not scrolled to its first item; at the top the new content is already in
                // view, so the label stays hidden.
                int visibility = StringHelper.isEmpty(dataChanged) && layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0
                        ? View.VISIBLE : View.GONE;
                _txtNewPost.setVisibility(visibility);
            }
        }, new SubscriptionInfo<SettingsModel>() {
            @Override
            protected Observable<SettingsModel> createDataSource() {
                return SettingStore.instance.settingModel(false);
            }

            @Override
            protected void onDataChanging(SettingsModel settingsModel) {
                _socialActionMenu.setTimeOffEnabled(settingsModel.isTimeOffEnabled());
            }
        }, new SubscriptionInfo<Boolean>() {
            @Override
            protected Observable<Boolean> createDataSource() {
                // combineLatest emits nothing until both stores have emitted once; after that the
                // loading bar runs while either store is loading.
                return Observable.combineLatest(StoreFactory.get(PeopleStore.class).obsLoading, StoreFactory.get(SocialStore.class).obsLoading,
                        new Func2<Boolean, Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean peopleLoading, Boolean socialLoading) {
                                return peopleLoading || socialLoading;
                            }
                        });
            }

            @Override
            protected void onDataChanging(Boolean canShow) {
                _loadingLayout.toggleAnimation(canShow == null ? false : canShow);
            }
        }, new DataView<RestrictUIModel>() {
            @Override
            protected ActionBase onSyncData() {
                // Starts the group sync on its own and hands the restriction sync back to the
                // DataView to run.
                new SyncMyGroupAction().start();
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
            protected void onDataChanging(RestrictUIModel model) {
                // A null model or a null list counts as no restrictions.
                _restrictSize = model == null || model.data == null ? 0 : model.data.size();
                _checkShowPostingToFeed();
            }
        }, new SubscriptionInfo<Collection<GroupUIModel>>() {
            private final GroupUISource _source = new GroupUISource();

            @Override
            protected Observable<Collection<GroupUIModel>> createDataSource() {
                return _source.groups(true);
            }

            @Override
            protected void onDataChanging(Collection<GroupUIModel> data) {
                _groups = data;
                _checkShowPostingToFeed();
            }
        }};
    }

    @Override
    public boolean isBackStack() {
        // Back is consumed while the action menu is open: the menu is closed and false is
        // returned, so the caller does not go back.
        boolean isShow = _socialActionMenu.isShow();
        if (isShow) _socialActionMenu.hideAnimations();
        return !isShow;
    }

    @Override
    public void setBackStack(IBackStack backStackView) {
        super.setBackStack(backStackView);
        // The overlay views can be set here or in _initView, whichever runs once both the back
        // stack and the menu exist; _hasOverlay keeps them from being set twice.
        if (_socialActionMenu != null && !_hasOverlay) {
            _hasOverlay = true;
            _socialActionMenu.setOverlayViews(new ViewGroup[]{backStackView.getOverlayParentView(), _socialOverlayView});
        }
    }

    @Override
    public void setHeaderListener(Action0 onMenuClickListener, Action0 onNotificationClickListener) {
        super.setHeaderListener(onMenuClickListener, onNotificationClickListener);

        // Before the view exists only the superclass stores the listeners; once the header exists
        // it is rewired here.
        if (_headerView != null) {
            _headerView.setMenuClickAction(onMenuClickListener);
            _headerView.setNotificationAction(onNotificationClickListener);
        }
    }

    private void _initView(View rootView) {
        _loadingLayout = rootView.findViewById(R.id.loadingLayout);

        _headerView = rootView.findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.news_feed));
        _headerView.showSearch(true);
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setBackClickAction(_onBackHeaderListener);
        _headerView.setSearchClickAction(_onSearchHeaderListener);
        _headerView.setSearchChangedAction(_onSearchChangedListener);

        _filterView = rootView.findViewById(R.id.headerFilterView);
        _filterView.setResetListener(_onResetFilterListener);
        _filterView.setItemListener(_onFilterItemListener);
        _filterView.bindFilter(_filters);

        _viewEmptyContent = rootView.findViewById(R.id.viewEmptyContent);
        _emptySearchView = rootView.findViewById(R.id.emptySearchView);
        _noInternetView = rootView.findViewById(R.id.noInternetView);
        _txtOffline = rootView.findViewById(R.id.txtOffline);
        _txtNewPost = rootView.findViewById(R.id.txtNewPost);
        _txtNewPost.setOnClickListener(_onNewPostClick);

        _reactRecyclerView = rootView.findViewById(R.id.recyclerView);
        // Turning off change animations makes updated items rebind in place instead of
        // cross-fading on each change.
        _reactRecyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(rootView, 8)));
        ((SimpleItemAnimator) _reactRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        _adapter = new TimelineAdapter() {
            @Override
            protected SocialItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                SocialItemViewHolder holder = ViewHolderFactory.getView(parent, viewType);
                holder.setOnReactionListener(_onItemReactionListener);
                return holder;
            }

            @Override
            protected int onSort(SocialItemUIModel<SocialItem> socialItemUIModel, SocialItemUIModel<SocialItem> t1) {
                return SortHelper.onSort(socialItemUIModel.socialItem, t1.socialItem);
            }

            @Override
            protected boolean isMatchedFilter(SocialItemUIModel<SocialItem> item, String filter) {
                // Pending and local-bundle items never count as a match, whatever the filter text.
                return !item.socialItem.isPending && !item.socialItem.isLocalBundle && super.isMatchedFilter(item, filter);
            }
        };

        _socialOverlayView = rootView.findViewById(R.id.socialOverlayView);
        _socialActionMenu = rootView.findViewById(R.id.actionMenu);

        // Covers the case where setBackStack ran before the view was created and so could not
        // reach the menu.
        if (backStack != null && !_hasOverlay) {
            _hasOverlay = true;
            _socialActionMenu.setOverlayViews(new ViewGroup[]{backStack.getOverlayParentView(), _socialOverlayView});
        }

        _reactRecyclerView.addOnScrollListener(new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(_socialActionMenu), _socialActionMenu));

        _placeHolderLayout = rootView.findViewById(R.id.placeHolderLayout);
        _placeHolderView1 = rootView.findViewById(R.id.placeHolderViewFirst);
        _placeHolderView2 = rootView.findViewById(R.id.placeHolderViewSecond);
        _placeHolderView3 = rootView.findViewById(R.id.placeHolderViewThird);

        _listDataView = new PagingDataView<SocialItemUIModel<SocialItem>>(_reactRecyclerView, _adapter) {
            private SocialUISource socialUISource = new SocialUISource();

            @Override
            protected ActionBase onSyncData() {
                // Set by setPostFilters, which has already started its own sync; the next sync
                // request is skipped once and the flag is cleared.
                if (_ignoreChange) {
                    _ignoreChange = false;
                    return null;
                }
                // A full sync also refreshes group colours and the user's groups, then loads the
                // feed for the current filter.
                new SyncGroupColor().start();
                new SyncMyGroupAction().start();
                return new SyncFeedAction(_feedFilter, DetectLoadType.CHANGE);
            }

            @Override
            protected ActionBase onNextAction() {
                return new SyncFeedAction(_feedFilter, DetectLoadType.MORE);
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return new SyncFeedAction(_feedFilter, DetectLoadType.LATEST);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                if (action instanceof SyncFeedAction) {
                    SyncFeedAction feedAction = (SyncFeedAction) action;
                    // Only results for the current filter end the syncing state; if the search
                    // changes twice quickly, the action for the first search no longer matches and
                    // is ignored. With no data returned, the view is switched here, since no data
                    // change may follow.
                    if (feedAction.getFilterKey() == _feedFilter.hashCode()) {
                        _isSyncing = false;
                        if (!feedAction.hasData()) _switchView();
                    }
                } else if (action instanceof SyncMyGroupAction && ((SyncMyGroupAction) action).hasChanged()) {
                    // A change in the user's groups can change which posts belong in the feed, so
                    // the latest page is fetched again.
                    new SyncFeedAction(_feedFilter, DetectLoadType.LATEST).start();
                }
            }

            @Override
            protected Observable<Collection<SocialItemUIModel<SocialItem>>> createDataSource() {
                // Re-filters the items each time _filterSource emits a new FeedFilter.
                return socialUISource.filterSource(_obsFilter);
            }

            @Override
            protected void onDataChanged(Collection<SocialItemUIModel<SocialItem>> data) {
                super.onDataChanged(data);
                _hasData = !CollectionHelper.isEmpty(data);
                // An empty result during a sync keeps the placeholders; once items arrive or
                // syncing ends, the view is switched.
                if (_hasData || !_isSyncing) {
                    _switchView();
                }
            }
        };

        _footerListView = LayoutInflater.from(_reactRecyclerView.getContext()).inflate(R.layout.social_list_footer_view, _reactRecyclerView, false);

        _hasMoreItemsView = new MoreItemsDataView<Boolean>(_footerListView) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View footerView) {
                _indicator = footerView.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(SocialStore.class).obsMoreItems;
            }

            @Override
            protected void onDataChanging(Boolean canShow) {
                _indicator.showOrHideIndicator(canShow);
            }
        };
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The swipe layout and load-more footer are attached to the list's data view; the footer's
        // indicator is driven by _hasMoreItemsView.
        _listDataView.swipeRefreshLayout(swipeRefreshLayout).footer(_footerListView);

        // The group header is only built when the setting is on; otherwise _headerListView and
        // _groupDataView stay null.
        if (SettingStore.instance.isWorkmatesEnabled()) {
            _headerListView = LayoutInflater.from(_reactRecyclerView.getContext()).inflate(R.layout.social_list_header_view, _reactRecyclerView, false);
            _listDataView.header(_headerListView);

            RecyclerView recyclerView = _headerListView.findViewById(R.id.recyclerView);
            // This group list never syncs: its next, previous and sync actions all return null,
            // and it only mirrors the group source.
            _groupDataView = new PagingDataView<GroupUIModel>(recyclerView, new HeaderGroupAdapter(), PagingDataView.ScrollType.NONE,
                    new LinearLayoutManager(_headerListView.getContext(), LinearLayoutManager.HORIZONTAL, false)) {
                GroupUISource groupUISource = new GroupUISource();

                @Override
                protected Observable<Collection<GroupUIModel>> createDataSource() {
                    return groupUISource.groups(true);
                }

                @Override
                protected ActionBase onNextAction() {
                    return null;
                }

                @Override
                protected ActionBase onPreviousAction() {
                    return null;
                }

                @Override
                protected ActionBase onSyncData() {
                    return null;
                }
            };

            // Reuses the group item layout for a "Discover More" entry: the channel icons are
            // hidden, and the title and a three-dot icon take the primary colour.
            View footerView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.social_group_item_view, recyclerView, false);
            _groupDataView.footer(footerView);

            int itemColor = getResources().getColor(R.color.colorPrimary);
            View imgChannel = footerView.findViewById(R.id.imgChannel);
            imgChannel.setVisibility(View.GONE);
            View imgEmptyChannel = footerView.findViewById(R.id.imgEmptyChannel);
            imgEmptyChannel.setVisibility(View.GONE);
            TextView titleView = footerView.findViewById(R.id.txtTitle);
            titleView.setText(getResources().getString(R.string.Discover_More));
            titleView.setTextColor(itemColor);
            ImageView groupImageView = footerView.findViewById(R.id.imgGroup);
            groupImageView.setColorFilter(itemColor, PorterDuff.Mode.SRC_IN);
            groupImageView.setImageResource(R.drawable.ic_hor_three_dot);

            View emptyChannelView = footerView.findViewById(R.id.emptyChannelView);
            GroupHelper.setAlphaBackground(emptyChannelView, itemColor);
            emptyChannelView.setVisibility(View.VISIBLE);

            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // The context is null once the fragment is detached, so the click does nothing
                    // then.
                    if (context == null) return;
                    ChannelActivity.startActivity(context, true);
                }
            });
        }
    }

    private void _initDialog(View rootView) {
        _postFilterDialog = new PostFilterDialog(getContext());
        _postFilterDialog.setApplyListener(_onPostFilterListener);

        _peopleFilterDialog = new PeopleFilterDialog(getContext());
        _peopleFilterDialog.setApplyListener(_onPeopleFilterListener);
    }

    private void _startPlaceHolderView() {
        _placeHolderLayout.setVisibility(View.VISIBLE);
        _placeHolderView1.startAnimation();
        _placeHolderView2.startAnimation();
        _placeHolderView3.startAnimation();
    }

    private void _finishPlaceHolderView() {
        _placeHolderView1.finishAnimation();
        _placeHolderView2.finishAnimation();
        _placeHolderView3.finishAnimation();
        _placeHolderLayout.setVisibility(View.GONE);
    }

    private void _switchView() {
        // The offline banner is shown only when offline and the results depend on the server:
        // there is a search text, or a posted-by filter that does not include MyPosts.
        boolean isWarningNoInternet = !_hasInternet && (!StringHelper.isEmpty(_feedFilter.search) ||
                (_feedFilter.scopes.size() > 0 && !_feedFilter.scopes.contains(PeoplePostType.MyPosts.toString())));
        boolean isFilter = _feedFilter.isFilter();
        // Checked in order: any data shows the list, else a running sync shows placeholders, else
        // online gives EMPTY_SEARCH when a filter is set or EMPTY otherwise, and offline gives
        // NO_INTERNET. For example, no data, not syncing and offline gives NO_INTERNET.
        ShowType showType = _hasData ? ShowType.LIST : _isSyncing ? ShowType.LOADING : _hasInternet ? isFilter ? ShowType.EMPTY_SEARCH : ShowType.EMPTY : ShowType.NO_INTERNET;
        _showViewByType(showType);
        _txtOffline.setVisibility(isWarningNoInternet ? View.VISIBLE : View.GONE);
    }

    private void _showViewByType(ShowType showType) {
        // For LOADING all four content views are hidden below and only the placeholder layout
        // shows; any other type shows exactly one of them.
        if (showType == ShowType.LOADING) _startPlaceHolderView();
        else _finishPlaceHolderView();

        _viewEmptyContent.setVisibility(showType == ShowType.EMPTY ? View.VISIBLE : View.GONE);
        _reactRecyclerView.setVisibility(showType == ShowType.LIST ? View.VISIBLE : View.GONE);
        _noInternetView.setVisibility(showType == ShowType.NO_INTERNET ? View.VISIBLE : View.GONE);
        _emptySearchView.setVisibility(showType == ShowType.EMPTY_SEARCH ? View.VISIBLE : View.GONE);
    }

    private final Delegate<Boolean> _onItemReactionListener = new Delegate<Boolean>() {
        @Override
        public void execute(Object sender, Boolean value) {
            // Lets a reaction gesture on an item stop or resume the list's touch interception.
            _reactRecyclerView.setInterceptOnTouch(value);
        }
    };

    private final View.OnClickListener _onNewPostClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            scrollToTop();
        }
    };

    private final Action0 _onBackHeaderListener = new Action0() {
        @Override
        public void call() {
            _filterView.setVisibility(View.GONE);
        }
    };

    private final Action0 _onSearchHeaderListener = new Action0() {
        @Override
        public void call() {
            _filterView.setVisibility(View.VISIBLE);
        }
    };

    private final Action1<String> _onSearchChangedListener = new Action1<String>() {
        @Override
        public void call(final String text) {
            // Only the search text changes; types and scopes are carried over from the current
            // filter.
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    feedFilter.search = text;
                    return feedFilter;
                }
            });
        }
    };

    private final Action2<Integer, Boolean> _onFilterItemListener = new Action2<Integer, Boolean>() {
        @Override
        public void call(Integer index, Boolean isChecked) {
            // Out-of-range indices are ignored; isChecked is not used here.
            if (index < 0 || index >= _filters.length) return;
            _filterIndex = index;
            if (index == 0) _postFilterDialog.show();
            else if (index == 1) _peopleFilterDialog.show();
        }
    };

    private final Action0 _onResetFilterListener = new Action0() {
        @Override
        public void call() {
            // Both dialogs lose their selections and types and scopes are emptied, while the
            // search text is kept.
            _postFilterDialog.clearFilter();
            _peopleFilterDialog.clearFilter();
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    feedFilter.types = new ArrayList<>();
                    feedFilter.scopes = new ArrayList<>();
                    return feedFilter;
                }
            });
        }
    };

    private final Action1<List<FilterDialog.Filter>> _onPostFilterListener = new Action1<List<FilterDialog.Filter>>() {
        @Override
        public void call(final List<FilterDialog.Filter> filters) {
            _updateHeaderFilter(filters, "Post Types");
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    // The analytic event fires only when at least one post type is selected.
                    feedFilter.types = _getFilterKeys(filters);
                    if (!CollectionHelper.isEmpty(feedFilter.types)) {
                        new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.filterByPostType()).start();
                    }
                    return feedFilter;
                }
            });
        }
    };

    private final Action1<List<FilterDialog.Filter>> _onPeopleFilterListener = new Action1<List<FilterDialog.Filter>>() {
        @Override
        public void call(final List<FilterDialog.Filter> filters) {
            _updateHeaderFilter(filters, "Posted By");
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    // The analytic event fires only when at least one posted-by option is
                    // selected.
                    feedFilter.scopes = _getFilterKeys(filters);
                    if (!CollectionHelper.isEmpty(feedFilter.scopes)) {
                        new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.filterByPostBy()).start();
                    }
                    return feedFilter;
                }
            });
        }
    };

    private void _executeSyncFeed(Func1<FeedFilter, FeedFilter> executor) {
        // Works on a copy so _feedFilter stays as it was for the comparison below.
        FeedFilter filter = new FeedFilter();
        if (_feedFilter != null) filter.updateSync(_feedFilter);
        FeedFilter newFilter = executor.call(filter);
        // Nothing happens unless the search, types or scopes differ; reapplying the same selection
        // starts no sync and leaves the view as it is.
        if (_feedFilter == null
                || !StringHelper.equals(_feedFilter.search, newFilter.search)
                || !CollectionHelper.isTheSameList(_feedFilter.types, newFilter.types)
                || !CollectionHelper.isTheSameList(_feedFilter.scopes, newFilter.scopes)
                ) {
            // The order matters: syncing is marked and placeholders shown before the new filter is
            // published, so the data source's emission for the new filter does not bring back
            // stale empty views.
            _isSyncing = true;
            _feedFilter = newFilter;
            _showViewByType(ShowType.LOADING);
            _filterSource.onNext(_feedFilter);
            // The reset control shows only while a type or scope filter is set; a search text
            // alone does not show it.
            _filterView.showReset(!CollectionHelper.isEmpty(_feedFilter.scopes) || !CollectionHelper.isEmpty(_feedFilter.types));
            SyncFeedAction feedAction = new SyncFeedAction(newFilter, DetectLoadType.LATEST);
            // Runs through the list data view so its completion reaches onActionExecuted, where
            // the action's filter key is checked.
            _listDataView.startExternalAction(feedAction);
        }
    }

    private List<String> _getFilterKeys(List<FilterDialog.Filter> filters) {
        // Keeps the dialog's selection order; an empty selection gives an empty list.
        List<String> keys = new ArrayList<>();
        for (FilterDialog.Filter filter : filters) {
            keys.add(filter.key);
        }
        return keys;
    }

    private void _updateHeaderFilter(List<FilterDialog.Filter> filters, String headerName) {
        // An empty selection clears the chip; one selection shows its own text, and more show the
        // header name with a count, such as "Post Types (3)".
        if (CollectionHelper.isEmpty(filters)) {
            _filterView.clearCurrentFilter(_filterIndex);
        } else if (filters.size() == 1) {
            _filterView.setCurrentFilter(_filterIndex, filters.get(0).text);
        } else {
            _filterView.setCurrentFilter(_filterIndex, String.format("%s (%s)", headerName, filters.size()));
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Smallest difference seen so far, taken as the keyboard-hidden baseline (e.g. a navigation bar).
        private int _baseHeightDiff = -1;

        @Override
        public void onGlobalLayout() {
            // The visible frame ends further above the root view's bottom while the soft keyboard
            // is up, so a difference above the baseline marks it as shown.
            Rect r = new Rect();
            _rootView.getWindowVisibleDisplayFrame(r);
            // For example, a 2000 px tall root with a frame bottom at 1900 gives 100, which
            // becomes the baseline; with the keyboard up the bottom moves to 1200, giving 800,
            // which is above the baseline.
            int heightDiff = _rootView.getRootView().getHeight() - r.bottom;
            if (_baseHeightDiff < 0 || heightDiff < _baseHeightDiff) _baseHeightDiff = heightDiff;
            // A search analytic is sent only on the change from shown to hidden, not on each
            // layout pass.
            if (heightDiff > _baseHeightDiff) _showKeyboard = true;
            else if (_showKeyboard) {
                //hide keyboard
                if (!StringHelper.isEmpty(_headerView.getSearchText()))
                    new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.searchFeed()).start();
                _showKeyboard = false;
            }
        }
    };

    private void _checkShowPostingToFeed() {
        // groups other than the company feed are only checked when there are no restrictions
        boolean hasOtherGroup = false;
        if (_restrictSize == 0 && _groups != null) {
            for (GroupUIModel model : _groups) {
                if (!GroupHelper.isCompanyFeed(model.group.id)) {
                    hasOtherGroup = true;
                    break;
                }
            }
        }
        // For example, no restrictions and groups that are all the company feed hide the menu; one
        // restriction shows it whatever the groups are.
        boolean isShowSocialMenu = _restrictSize > 0 || hasOtherGroup;
        UIHelper.setVisibility(_socialActionMenu, isShowSocialMenu);
    }

    public void scrollToTop() {
        // Returns early when the view has not been built yet.
        if (_listDataView == null || _txtNewPost == null) return;
        LinearLayoutManager layoutManager = _listDataView.getLinearLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
            // The label is hidden only when the list actually has a layout manager to scroll.
            _txtNewPost.setVisibility(View.GONE);
        }
    }

    public void setPostFilters(List<String> postFilters) {
        _postTypes = postFilters;
        // The list is kept even when it returns early, so onCreateContentView can apply it later.
        if (CollectionHelper.isEmpty(_postTypes) || _postFilterDialog == null || _filterView == null) return;
        _filterIndex = 0;
        final FeedFilter previousFilter = _feedFilter;
        final boolean wasIgnoring = _ignoreChange;
        // The external sync started below makes the data view's next sync request redundant, so
        // that request is skipped once.
        _ignoreChange = true;
        _postFilterDialog.clearFilter();
        // The dialog's selection is rebuilt from the given keys, and the chip label is read back
        // from what the dialog actually selected.
        _postFilterDialog.selectFilters(_postTypes);
        _filterView.setVisibility(View.VISIBLE);
        final List<FilterDialog.Filter> filters = _postFilterDialog.getSelectedFilters();
        _updateHeaderFilter(filters, "Post Types");
        _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
            @Override
            public FeedFilter call(FeedFilter feedFilter) {
                feedFilter.types = _getFilterKeys(filters);
                if (!CollectionHelper.isEmpty(feedFilter.types)) {
                    new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.filterByPostType()).start();
                }
                return feedFilter;
            }
        });
        // If the filter did not change, no sync was started, so the earlier flag value comes back
        // and the next sync request is not skipped.
        if (_feedFilter == previousFilter) _ignoreChange = wasIgnoring;
    }
}
