/*
 * Hosts a two-tab group screen: an indicator bar switches a container between a my-groups list
 * (position 0) and a discover list (position 1). Both lists are built once in onCreateContentView
 * and kept in _fragments. The toolbar search view sends each query change to both lists as a
 * GroupFilter. Expanding the search slides the container up over the hidden indicator, and
 * collapsing slides it back. Subscriptions sync group colors and, on each network-state emission,
 * restart both group syncs. _currentPosition, set by the selection listener, decides which child
 * gets the forwarded resume and pause notifications.
 */
package drataren.workmates.group.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.store.SyncDiscoverGroupAction;
import drataren.workmates.group.store.SyncGroupColor;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;

public class GroupListFragment extends HomeFragment {
    /**
     * The array index matches the tab position: 0 is my groups and 1 is discover. It stays null
     * until onCreateContentView runs, which is why the lifecycle guards check it.
     */
    private FragmentBase[] _fragments;
    private IndicatorBar _indMain;

    /**
     * Cached indicator height in pixels; 0 means it has not been measured yet (see
     * getIndicatorHeight).
     */
    private int _indicatorHeight;
    private View _fragmentContainer;
    /**
     * Stays -1 until the first tab selection, so lifecycle forwarding skips the children before
     * any of them is shown.
     */
    private int _currentPosition = -1;
    private SearchView _searchView;
    private String _query;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.group_list_fragment, container, false);

        setHasOptionsMenu(true);

        MyGroupsListFragment myGroupsListFragment = new MyGroupsListFragment();
        myGroupsListFragment.setBackStack(backStack);
        // The my-groups action jumps to the discover tab by selecting position 1 on the indicator.
        myGroupsListFragment.setOnDiscoverAction(new Action0() {
            @Override
            public void call() {
                _indMain.setCurrentItem(1);
            }
        });

        DiscoverGroupListFragment discoverGroupListFragment = new DiscoverGroupListFragment();
        discoverGroupListFragment.setBackStack(backStack);
        discoverGroupListFragment.setOnCreateGroupAction(new Action0() {
            @Override
            public void call() {
                // Group creation is blocked while the offline state is shown.
                if (UIHelper.isShowOffline()) return;
                CreateGroupActivity.startActivity(getActivity(), null);
            }
        });

        _fragments = new FragmentBase[]{myGroupsListFragment, discoverGroupListFragment};

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // Back navigation is on by default and is turned off only when the arguments carry
        // isFromTabBar set to true.
        boolean enableBackNavigate = true;
        if (getArguments() != null)
            enableBackNavigate = !getArguments().getBoolean("isFromTabBar");

        UIHelper.setDefaultToolbarStyle((AppCompatActivity) getActivity(), toolbar, getString(R.string.groups), enableBackNavigate);

        _indMain = view.findViewById(R.id.indGroup);
        _indMain.setEnableIndicator(true);
        // The listener is registered before position 0 is selected, so any callback from that
        // selection already finds it.
        _indMain.addOnSelectionChanged(_onSelectionChange);
        _indMain.setCurrentItem(0);

        _fragmentContainer = view.findViewById(R.id.groupFragmentContainer);

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Two subscriptions: the first only issues a SyncGroupColor action and watches no data
        // source; the second listens to the notification store's network state.
        return new SubscriptionInfo[]{
                new DataView() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncGroupColor();
                    }

                    @Override
                    protected Observable createDataSource() {
                        return null;
                    }

                    @Override
                    protected void onDataChanging(Object data) {
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    // Every emitted value, true or false, restarts both the my-groups and the
                    // discover sync; the flag itself is never read.
                    @Override
                    protected void onDataChanging(Boolean isConnecting) {
                        new SyncMyGroupAction().start();
                        new SyncDiscoverGroupAction().start();
                    }
                }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Forwards the host's attach to the visible child as a resume; this is skipped before the
        // view is built or a tab is chosen.
        if (_fragments != null && _currentPosition > -1)
            _fragments[_currentPosition].notifyOnResume();
    }

    @Override
    public void onDetach() {
        // Pauses the visible child before the host detaches, mirroring onAttach.
        if (_fragments != null && _currentPosition > -1)
            _fragments[_currentPosition].notifyOnPause();

        super.onDetach();
    }

    private IndicatorBar.OnSelectionChangedListener _onSelectionChange = new IndicatorBar.OnSelectionChangedListener() {
        @Override
        public void onFocusSelectedTab(int position) {

        }

        @Override
        public void onUnSelectedTab(int position) {

        }

        @Override
        public void onSelectedTab(int position) {
            // The chosen child replaces whatever the container held, and the query hint follows
            // the tab; for example, position 1 gives the discover hint.
            _currentPosition = position;

            if (_currentPosition < _fragments.length) {
                getFragmentManager().beginTransaction().replace(R.id.groupFragmentContainer, _fragments[position]).commit();

                if (_searchView != null)
                    _searchView.setQueryHint(position == 0 ? getString(R.string.search_my_group_hint) : getString(R.string.search_discover_group_hint));
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is inflated and wired only when it does not hold the search item yet. Otherwise
        // the call only reaches super.
        if (menu.findItem(R.id.mnuSearch) == null) {
            inflater.inflate(R.menu.group_list_menu, menu);

            MenuItem searchMenuItem = menu.findItem(R.id.mnuSearch);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            _searchView = (SearchView) searchMenuItem.getActionView();
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // If the menu is built before the indicator exists, the hint is left for onSelectedTab
            // to set.
            if (_indMain != null)
                _searchView.setQueryHint(getString(_indMain.getCurrentPosition() == 0 ? R.string.search_my_group_hint : R.string.search_discover_group_hint));

            _searchView.setIconifiedByDefault(true);

            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {

                    // The height is cached after the first non-zero read, so later expand and
                    // collapse animations reuse the same distance.
                    final int height = getIndicatorHeight();

                    _indMain.setVisibility(View.INVISIBLE);

                    // Animates the container's top margin from 0 to minus the indicator height
                    // over 300 ms. With a 120 px indicator the margin ends at -120, pulling the
                    // list up into the indicator's space.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height * -1);
                    final FrameLayout.LayoutParams mainLayoutParam
                            = (FrameLayout.LayoutParams) _fragmentContainer.getLayoutParams();
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mainLayoutParam.topMargin = (Integer) animation.getAnimatedValue();
                            // Changing topMargin on the params object alone does not relayout;
                            // requestLayout makes the new margin take effect each frame.
                            _fragmentContainer.requestLayout();
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    final int height = getIndicatorHeight();

                    // Reverse slide from -height back to 0. The indicator is made visible only in
                    // onAnimationEnd, after the container is back in place.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(height * -1, 0);
                    final FrameLayout.LayoutParams mainLayoutParam
                            = (FrameLayout.LayoutParams) _fragmentContainer.getLayoutParams();

                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            _indMain.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mainLayoutParam.topMargin = (Integer) animation.getAnimatedValue();
                            _fragmentContainer.requestLayout();
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();

                    return true;
                }
            });

            _searchView.setOnQueryTextListener(_onFilterChangeListener);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private int getIndicatorHeight() {
        // Measured lazily because a view reports height 0 before layout. A 0 result is not cached,
        // so the next call measures again.
        if (_indicatorHeight == 0) {
            _indicatorHeight = _indMain.getHeight();
        }

        return _indicatorHeight;
    }

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            _query = query;
            GroupFilter filter = new GroupFilter();
            // Null becomes an empty string and surrounding spaces are dropped, so "  abc " filters
            // as "abc".
            filter.search = query == null ? "" : query.trim();
            // Both children get the same filter whichever tab is shown. Each must implement
            // IGroupFilter, or the cast throws ClassCastException.
            for (FragmentBase fragment : _fragments)
                ((IGroupFilter) fragment).onFilter(filter);

            // Returning false in both callbacks leaves the SearchView's default handling in place;
            // a submit is not handled here.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
}
