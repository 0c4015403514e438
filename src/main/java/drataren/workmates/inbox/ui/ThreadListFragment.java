package drataren.workmates.inbox.ui;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.inbox.action.SyncThreadAction;
import drataren.workmates.inbox.business.ThreadUISource;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ShowType;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class ThreadListFragment extends HomeFragment {
    /***********************************************************************************************
     *
     * COMPONENTS
     *
     **********************************************************************************************/
    //region components
    //data view
    private LoadingLayout _loadingLayout, _placeHolderView;
    private HomeHeaderView _headerView;
    private TextView _txtInbox, _txtArchive;
    private HeaderFilterView _filterView;
    private View _menuView, _menuContentView;
    private FloatingActionButton _fabMessage;
    private RecyclerView _recyclerView;
    private View _emptyDataView, _noInternetView, _emptySearchView;
    private TextView _txtEmptyDataText;
    private boolean _hasInternet, _hasData, _isShowMenu, _isSyncing = true;

    private SwipeRefreshLayout _swipeRefreshLayout;

    private MoreItemsDataView<Boolean> _hasMoreItemsView;
    private PagingDataView<ThreadUIModel> _dataView;
    //endregion

    /***********************************************************************************************
     *
     * attributes
     *
     **********************************************************************************************/
    //region attributes
    //filter
    private ThreadFilter _threadFilter = new ThreadFilter();

    private drataren.workmates.shared.ui.view.HeaderFilterView.Filter[] _filters = new drataren.workmates.shared.ui.view.HeaderFilterView.Filter[]{
            new HeaderFilterView.Filter("Unread", false)
    };

    private BehaviorSubject<ThreadFilter> _filterSource;
    private Observable<ThreadFilter> _obsFilter = (_filterSource = BehaviorSubject.create(_threadFilter)).asObservable();
    //endregion

    /***********************************************************************************************
     *
     * EVENTS
     *
     **********************************************************************************************/
    //region events
    private View.OnClickListener
            //event toggle menu
            _onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!_isShowMenu) return;

            _toggleMenu(0);
        }
    },
            //event switch inbox
            _onInboxClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!_threadFilter.archived) return;

                    _isSyncing = true;
                    _showViewByType(ShowType.LOADING);
                    _switchFilterMenuItem(_txtInbox, _txtArchive,
                            R.drawable.ic_inbox, R.drawable.ic_archive, false);
                }
            },
            //event switch archive
            _onArchiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_threadFilter.archived) return;

                    _isSyncing = true;
                    _showViewByType(ShowType.LOADING);
                    _switchFilterMenuItem(_txtArchive, _txtInbox,
                            R.drawable.ic_archive, R.drawable.ic_inbox, true);
                }
            },
            //event create new message
            _onNewMessageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //create new thread
                    CreateThreadActivity.startActivity(getContext());
                }
            };

    private Action0
            //event back header
            _onBackHeaderListener = new Action0() {
                @Override
                public void call() {
                    //hide filter view
                    _filterView.setVisibility(View.GONE);
                }
            },
            //event toggle menu
            _onTitleHeaderListener = new Action0() {
                @Override
                public void call() {
                    _toggleMenu(0);
                }
            },
            //event search
            _onSearchHeaderListener = new Action0() {
                @Override
                public void call() {
                    //show filter view
                    _filterView.setVisibility(View.VISIBLE);
                }
            },
            //event on reset filter
            _onResetFilterListener = new Action0() {
                @Override
                public void call() {
                    _executeSyncThread(new Func1<ThreadFilter, ThreadFilter>() {
                        @Override
                        public ThreadFilter call(ThreadFilter threadFilter) {
                            return new ThreadFilter(_threadFilter.search, false, _threadFilter.archived);
                        }
                    });
                }
            };

    private Action1<String>
            //event on search text changing
            _onSearchChangedListener = new Action1<String>() {
                @Override
                public void call(final String text) {

                    _executeSyncThread(new Func1<ThreadFilter, ThreadFilter>() {
                        @Override
                        public ThreadFilter call(ThreadFilter filter) {
                            return new ThreadFilter(text != null ? text.trim() : "", _threadFilter.unread, _threadFilter.archived);
                        }
                    });

                }
            };

    private Action2<Integer, Boolean>
            //event on filter item selected
            _onFilterItemListener = new Action2<Integer, Boolean>() {
                @Override
                public void call(final Integer index, final Boolean selected) {
                    if (index < 0 || index >= _filters.length) return;

                    _executeSyncThread(new Func1<ThreadFilter, ThreadFilter>() {
                        @Override
                        public ThreadFilter call(ThreadFilter threadFilter) {
                            return new ThreadFilter(_threadFilter.search, selected, _threadFilter.archived);
                        }
                    });
                }
            };
    //endregion

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle fragmentLifeCycle) {
        super.attachedLifeCycle(fragmentLifeCycle);

        //event onResume
        fragmentLifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                if (MessageActivity.isArchived) {
                    MessageActivity.isArchived = false;
                    //show notification
                    SnackBarMessage.showNotification("Conversation archived!");
                }
            }
        });
    }

    /***********************************************************************************************
     *
     * ON CREATE
     *
     **********************************************************************************************/
    //region on create
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.thread_list_fragment, container, false);

        //init view
        _initView(rootView);

        //initialize data view
        _initDataView();

        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _dataView,
                _hasMoreItemsView,
                //network
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean hasNetwork) {
                        _hasInternet = hasNetwork;
                        //switch view
                        _switchView();
                    }
                },
                //people and thread loading
                new SubscriptionInfo<Boolean>() {

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return Observable.combineLatest(
                                StoreFactory.get(PeopleStore.class).obsLoading,
                                StoreFactory.get(ThreadStore.class).obsLoading,
                                new Func2<Boolean, Boolean, Boolean>() {

                                    @Override
                                    public Boolean call(Boolean peopleLoading, Boolean threadLoading) {
                                        return peopleLoading || threadLoading;
                                    }
                                }
                        );
                    }

                    @Override
                    protected void onDataChanging(Boolean loading) {
                        _loadingLayout.toggleAnimation(loading == null ? false : loading);
                    }
                }
        };
    }

    @Override
    public void setHeaderListener(Action0 actionMenu, Action0 actionNotification) {
        super.setHeaderListener(actionMenu, actionNotification);

        if (_headerView != null) {
            _headerView.setMenuClickAction(actionMenu);
            _headerView.setNotificationAction(actionNotification);
        }
    }

    @Override
    public boolean hasMenu() {
        return _isShowMenu;
    }

    @Override
    public void closeMenu() {
        if (_isShowMenu)
            _toggleMenu(0);
    }

    /***********************************************************************************************
     *
     * PROGRAM
     *
     **********************************************************************************************/
    //region programs
    //switch view
    private void _switchView() {
        _showViewByType(_hasData ? ShowType.LIST :
                _isSyncing ? ShowType.LOADING :
                        !_hasInternet ? ShowType.NO_INTERNET :
                                !_threadFilter.isFilter() ? ShowType.EMPTY : ShowType.EMPTY_SEARCH
        );
    }

    //initialize data view
    private void _initDataView() {
        //initialize data view
        _dataView = new PagingDataView<ThreadUIModel>(_recyclerView, new ThreadAdapter()) {
            //ui source
            private ThreadUISource _uiSource = new ThreadUISource();

            @Override
            protected ActionBase onNextAction() {
                return new SyncThreadAction(_threadFilter, false);
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return new SyncThreadAction(_threadFilter, true, true);
            }

            @Override
            protected ActionBase onSyncData() {
                return new SyncThreadAction(_threadFilter, true);
            }

            @Override
            protected Observable<Collection<ThreadUIModel>> createDataSource() {
                return _uiSource.dataSource(_obsFilter);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable ex) {
                if (action instanceof SyncThreadAction) {
                    //check filter by action
                    SyncThreadAction actionThread = (SyncThreadAction) action;
                    if (actionThread.getFilterKey() == _threadFilter.hashCode()) {
                        _isSyncing = false;
                        //switch view
                        _switchView();
                    }
                }
            }

            @Override
            protected void onDataChanged(Collection<ThreadUIModel> data) {
                super.onDataChanged(data);

                _hasData = !CollectionHelper.isEmpty(data);
                if (_hasData || !_isSyncing)
                    _switchView();

                if (_hasData && getScrollType() == ScrollType.FIRST)
                    scrollToTop();
            }
        };

        //initialize footer view
        View viewFooter = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.social_list_footer_view, _recyclerView, false);
        _hasMoreItemsView = new MoreItemsDataView<Boolean>(viewFooter) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View view) {
                _indicator = (LoadingIndicator) view.findViewById(R.id.indLoadOldPost);
            }

            //event data source
            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(ThreadStore.class).moreItem;
            }

            //event on data bound
            @Override
            protected void onDataChanging(Boolean hasMoreItems) {
                _indicator.showOrHideIndicator(hasMoreItems);
            }
        };

        //attach footer view to adapter
        _dataView.footer(viewFooter).swipeRefreshLayout(_swipeRefreshLayout);
    }

    //init view
    private void _initView(View rootView) {
        _loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loadingLayout);
        _headerView = (HomeHeaderView) rootView.findViewById(R.id.headerView);
        _headerView.setTitle(LocalizeUtil.localize.inbox());
        _headerView.showHeaderDropDown(true);
        _headerView.showSearch(true);

        //menu
        _txtInbox = (TextView) rootView.findViewById(R.id.txtInbox);
        _txtArchive = (TextView) rootView.findViewById(R.id.txtArchive);

        //header filter
        _filterView = (HeaderFilterView) rootView.findViewById(R.id.headerFilterView);
        _filterView.bindFilter(_filters);

        //menu
        _menuView = rootView.findViewById(R.id.menuView);
        _fabMessage = (FloatingActionButton) rootView.findViewById(R.id.fabMessage);

        //data view
        _recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        //show data view by status
        _emptyDataView = rootView.findViewById(R.id.emptyDataView);
        _txtEmptyDataText = (TextView) rootView.findViewById(R.id.txtEmptyText);
        _noInternetView = rootView.findViewById(R.id.noInternetView);
        _emptySearchView = rootView.findViewById(R.id.emptySearchView);
        _menuContentView = rootView.findViewById(R.id.menuContentView);
        _placeHolderView = (LoadingLayout) rootView.findViewById(R.id.placeHolderView);

        //get swipe refresh view
        _swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        //set event on views
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setBackClickAction(_onBackHeaderListener);
        _headerView.setTitleClickAction(_onTitleHeaderListener);
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setSearchClickAction(_onSearchHeaderListener);
        _headerView.setSearchChangedAction(_onSearchChangedListener);
        _filterView.setItemListener(_onFilterItemListener);
        _filterView.setResetListener(_onResetFilterListener);
        _menuContentView.setOnClickListener(_onMenuClickListener);
        _txtInbox.setOnClickListener(_onInboxClickListener);
        _txtArchive.setOnClickListener(_onArchiveClickListener);
        _fabMessage.setOnClickListener(_onNewMessageClickListener);

        //disable change animations
        RecyclerView.ItemAnimator animator = _recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        //set empty text
        _txtEmptyDataText.setText(LocalizeUtil.localize.noConversationText());

        //show animation
        _placeHolderView.startAnimation();
    }

    //toggle menu
    private void _toggleMenu(int startDelay) {
        _isShowMenu = !_isShowMenu;

        //slide menu
        _menuView.animate()
                .setStartDelay(startDelay)
                .translationY(_isShowMenu ? 0 : -_menuView.getHeight())
                .setDuration(300)
                .start();

        //fade menu content
        _menuContentView.animate()
                .setStartDelay(startDelay)
                .alpha(_isShowMenu ? 1 : 0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        _menuContentView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!_isShowMenu)
                            _menuContentView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        //notify back stack about menu state
        backStack.touchMenu(_isShowMenu ? _headerView.getHeight() : 0, 0);

        if (_isShowMenu) _fabMessage.hide();
        else _fabMessage.show();
    }

    //show view by type
    private void _showViewByType(ShowType type) {
        _recyclerView.setVisibility(type == ShowType.LIST ? View.VISIBLE : View.GONE);
        _emptyDataView.setVisibility(type == ShowType.EMPTY ? View.VISIBLE : View.GONE);
        _noInternetView.setVisibility(type == ShowType.NO_INTERNET ? View.VISIBLE : View.GONE);
        _emptySearchView.setVisibility(type == ShowType.EMPTY_SEARCH ? View.VISIBLE : View.GONE);

        //show loading
        if (type == ShowType.LOADING) {
            _placeHolderView.setVisibility(View.VISIBLE);
            _placeHolderView.startAnimation();
        } else {
            _placeHolderView.finishAnimation();
            _placeHolderView.setVisibility(View.GONE);
        }
    }

    //execute sync thread
    private void _executeSyncThread(Func1<ThreadFilter, ThreadFilter> action) {
        _isSyncing = true;
        _showViewByType(ShowType.LOADING);

        //update filter
        _threadFilter = action.call(_threadFilter);
        if (_threadFilter.unread)
            new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.filterUnread()).start();
        if (!StringHelper.isEmpty(_threadFilter.search))
            new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.searchInInbox()).start();

        //publish event
        _filterSource.onNext(_threadFilter);

        //sync thread
        _dataView.startExternalAction(new SyncThreadAction(_threadFilter, true));
    }

    //switch menu
    private void _switchFilterMenuItem(TextView txtSelected, TextView txtUnSelected, int iconSelectedId, int iconUnSelectedId, final boolean isArchived) {
        _headerView.setTitle(txtSelected.getText().toString());

        //select
        txtUnSelected.setTypeface(Typeface.DEFAULT);
        txtSelected.setTypeface(Typeface.DEFAULT_BOLD);

        //icon
        txtSelected.setCompoundDrawablesWithIntrinsicBounds(iconSelectedId, 0, R.drawable.ic_selected, 0);
        txtUnSelected.setCompoundDrawablesWithIntrinsicBounds(iconUnSelectedId, 0, R.drawable.ic_unselected, 0);

        //close menu
        _toggleMenu(100);

        //re-sync data
        _executeSyncThread(new Func1<ThreadFilter, ThreadFilter>() {
            @Override
            public ThreadFilter call(ThreadFilter threadFilter) {
                return new ThreadFilter(_threadFilter.search, _threadFilter.unread, isArchived);
            }
        });
    }
    //endregion
}
