/*
 * Shows the people directory on the home screen as a searchable list with an alphabet index bar,
 * fed by a PagingDataView that syncs from the store and observes PeopleUISource.
 * onCreateContentView builds the views, the adapter and the data view. setupSubscribers then
 * returns that data view plus a subscription to the store's loading flag, so it depends on the
 * view having been created first. Header search text is lowercased and applied as the list filter,
 * and each data change switches between the list and the empty state and rebuilds the index bar. A
 * layout listener, added on resume and removed on pause, watches the keyboard and logs a
 * people-search analytic when the keyboard closes with search text present.
 */
package drataren.workmates.people.ui.peopleList;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.store.actions.SyncPreviousPeopleListAction;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.view.AlphabetIndexBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Manage displaying people list
 */
public class PeopleListFragment extends HomeFragment {

    //region Fields
    private LoadingLayout _loadingLayout;
    private AutoHideKeyboardRecyclerView _recyclerView;
    private PagingDataView<PeopleUIModel> _listDataView;
    private HomeHeaderView _headerView;
    private AlphabetIndexBar _indexBarView;
    private String _loginUserId;
    private PeopleListAdapter _adapter;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private View _viewEmptyState;
    private View _rootView;
    /**
     * Whether the last layout pass saw the keyboard open, so the search analytic fires once per
     * close rather than on every layout pass.
     */
    private boolean _showKeyboard;
    /**
     * Lowercased search text, or empty when cleared; onDataChanged reads it to decide whether to
     * show the empty state.
     */
    private String _currentFilter;
    //endregion

    //region Override methods
    @Override
    protected void attachedLifeCycle(FragmentLifeCycle fragmentLifeCycle) {
        super.attachedLifeCycle(fragmentLifeCycle);

        // Added on resume and removed on pause so the listener is never registered twice;
        // _rootView must already be set by onCreateContentView.
        fragmentLifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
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

        View view = inflater.inflate(R.layout.people_list_view, container, false);
        _rootView = view;
        _loginUserId = AuthenticationStore.getUserId();
        // Read once when the view is created; the adapter's filter closes over this value.
        final SecurityRoleType securityRole = AuthenticationStore.getSecurityRole();
        _loadingLayout = view.findViewById(R.id.loadingLayout);
        _indexBarView = view.findViewById(R.id.indexBarView);
        _indexBarView.setTextColor(getResources().getColor(R.color.colorPrimary));
        _indexBarView.setTextSize(10.0F);
        _swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        _viewEmptyState = view.findViewById(R.id.viewEmptyState);

        _headerView = view.findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.people));
        _headerView.showSearch(true);
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setSearchChangedAction(_onSearchChangedListener);

        _recyclerView = view.findViewById(R.id.recyclerView);
        _recyclerView.setRootView(view);
        _adapter = new PeopleListAdapter(true) {

            @Override
            protected boolean isMatchedFilter(PeopleUIModel peopleUIModel, String keyword) {
                // For HrAdmin, a person matches only if active and PeopleHelper.filterPeople
                // accepts the keyword; every other role uses the adapter's default match.
                return securityRole != SecurityRoleType.HrAdmin ?
                        super.isMatchedFilter(peopleUIModel, keyword) :
                        peopleUIModel.people.isActive && PeopleHelper.filterPeople(peopleUIModel, keyword);
            }

            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.group_recycler_item, parent, false);
                // The login user id lets each row draw the signed-in user's name in bold.
                return new PeopleListViewHolder(view, _loginUserId);

            }
        };

        _listDataView = new PagingDataView<PeopleUIModel>(_recyclerView, _adapter) {
            // One source per data view; createDataSource observes its peoples stream.
            PeopleUISource peopleUISource = new PeopleUISource();

            @Override
            protected ActionBase onSyncData() {
                return new SyncPeopleListAction();
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();

                return new SyncPreviousPeopleListAction();
            }

            @Override
            protected ActionBase onNextAction() {
                // No action is supplied for loading a next page; only the sync and previous-page
                // actions are provided.
                return null;
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return peopleUISource.peoples();
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> collection) {
                super.onDataChanged(collection);

                // Computed after super.onDataChanged so the adapter is already updated when the
                // index bar is rebuilt below.
                boolean hasContent = !CollectionHelper.isEmpty(collection);
                boolean hasFilter = !StringHelper.isEmpty(_currentFilter);

                // The list shows only when there is content. The empty state shows only when there
                // is no content and a filter is set. An empty, unfiltered result therefore shows
                // neither.
                UIHelper.setVisibility(_swipeRefreshLayout, hasContent);
                UIHelper.setVisibility(_viewEmptyState, !hasContent && hasFilter);

                // Index letters come from the adapter after every change, so the bar follows the
                // current contents.
                UIHelper.bindAlphabetIndexBar(_indexBarView, _adapter.getIndexChars());
            }
        };

        // Hands the loading indicator and swipe-refresh control to the data view, which drives
        // them during syncs.
        _listDataView.loadingIndicator((LoadingIndicator) view.findViewById(R.id.loadingIndicator))
                .swipeRefreshLayout(_swipeRefreshLayout);

        _indexBarView.setIndexBarListener(new Action1<AlphabetIndexBar.AlphabetModel>() {
            @Override
            public void call(AlphabetIndexBar.AlphabetModel alphabetModel) {
                // A null selection is ignored.
                if (alphabetModel == null)
                    return;

                if (_recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) _recyclerView.getLayoutManager();
                    // alphabetModel.index is used as the adapter position; offset 0 puts that row
                    // at the top edge. This only runs when the layout manager is linear.
                    layoutManager.scrollToPositionWithOffset(alphabetModel.index, 0);
                }
            }
        });

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Relies on _listDataView having been created in onCreateContentView.
        return new SubscriptionInfo[]{_listDataView, new SubscriptionInfo<Boolean>() {

            @Override
            protected Observable<Boolean> createDataSource() {
                PeopleStore peopleStore = StoreFactory.get(PeopleStore.class);
                return peopleStore.obsLoading;
            }

            @Override
            protected void onDataChanging(Boolean value) {
                // A null loading value is treated as false, which stops the animation.
                _loadingLayout.toggleAnimation(value == null ? false : value);
            }
        }};
    }
    //endregion

    //region Action methods

    @Override
    public void setHeaderListener(Action0 onMenuAction, Action0 onNotificationAction) {
        super.setHeaderListener(onMenuAction, onNotificationAction);
        // _headerView is null until onCreateContentView runs, so before that only super receives
        // the actions.
        if(_headerView != null) {
            _headerView.setMenuClickAction(onMenuAction);
            _headerView.setNotificationAction(onNotificationAction);
        }
    }

    private Action1<String> _onSearchChangedListener = new Action1<String>() {

        @Override
        public void call(String value) {
            // A null value becomes an empty filter, and the text is lowercased before filtering.
            _currentFilter = value == null ? "" : value.toLowerCase();
            _listDataView.filter(_currentFilter);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            final Rect rect = new Rect();
            // rect.bottom is the lowest visible pixel of the window, which moves up when the
            // keyboard opens.
            _rootView.getWindowVisibleDisplayFrame(rect);

            // The root view height minus the bottom of the visible window frame and the navigation
            // bar is positive when something, normally the soft keyboard, covers the bottom of the window.
            final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(_rootView);
            // Insets can be null when the view is not attached; then no navigation bar height is
            // subtracted. For example, a root height of 2000, rect.bottom of 1200 and bar of 100
            // give 700, so the keyboard counts as shown.
            final int navigationBarHeight = insets == null ? 0 : insets.getStableInsetBottom();
            final int heightDiff = _rootView.getRootView().getHeight() - rect.bottom - navigationBarHeight;

            // a positive height difference means the keyboard is shown
            if (heightDiff > 0) {
                _showKeyboard = true;
            } else {
                // Acts only on the change from shown to hidden.
                if (_showKeyboard) {
                    if (!StringHelper.isEmpty(_headerView.getSearchText())) {
                        // The search is logged only if the box still holds text when the keyboard
                        // closes.
                        new AnalyticAction(AnalyticType.People, LocalizeUtil.localize.searchPeople()).start();
                    }
                    _showKeyboard = false;
                }
            }
        }
    };
    //endregion
}
