/*
 * Hosts two tabbed group lists, "my groups" at index 0 and "discover" at index 1. An indicator bar
 * picks the tab, and the matching fragment is swapped into contentView. Each resume starts three
 * sync actions. The search action view, the header filter row and the type-filter dialog all
 * change one shared GroupFilter through _filter, which passes the new filter to the visible
 * fragment. Expanding search slides the content up over the indicator and shows the filter header;
 * collapsing slides it back.
 */
package drataren.workmates.group.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.store.SyncDiscoverGroupAction;
import drataren.workmates.group.store.SyncGroupColor;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;

public class ChannelActivity extends ProcessActivity {
    /**
     * View
     */
    private IndicatorBar _indMain;
    private SearchView _searchView;
    private View _contentView;
    private HeaderFilterView _filterView;

    /**
     * Other
     */
    private FragmentBase[] _fragments;
    /**
     * Index of the selected tab; -1 until the first selection, and _filter forwards nothing while
     * it stays -1.
     */
    private int _currentPosition = -1;
    /**
     * Current filter state, which _filter replaces with a changed duplicate on every update rather
     * than editing in place.
     */
    private GroupFilter _groupFilter = new GroupFilter();
    /**
     * Index of the header filter item last tapped; _updateHeaderFilter writes the dialog result
     * into this slot, and it is set to 1 just before the dialog opens.
     */
    private int _filterIndex;
    private GroupFilterDialog _filterDialog;
    /**
     * Cached indicator height in pixels, filled lazily by getIndicatorHeight; 0 means not read
     * yet.
     */
    private int _indicatorHeight;

    /**********************************************************
     * LIFE CYCLE
     **********************************************************/

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Registered for resume rather than creation, so the three syncs run again whenever the
        // screen comes back to the front, for example after CreateGroupActivity closes.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                new SyncGroupColor().start();
                new SyncMyGroupAction().start();
                new SyncDiscoverGroupAction().start();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.channel_activity);

        // The key must match the one written in getIntent; with no extra the default false opens
        // tab 0.
        boolean showDiscover = getIntent().getBooleanExtra("$showDiscover", false);
        int startIndex = showDiscover ? 1 : 0;

        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.groups), true);

        _indMain        = (IndicatorBar) findViewById(R.id.indGroup);
        _contentView    = findViewById(R.id.contentView);
        _filterView     = (HeaderFilterView) findViewById(R.id.headerFilterView);

        MyGroupsListFragment groupListFragment = new MyGroupsListFragment();
        // Switches tabs through the indicator instead of swapping fragments directly, so the
        // change goes through the same selection listener as a user tap.
        groupListFragment.setOnDiscoverAction(new Action0() {
            @Override
            public void call() {
                _indMain.setCurrentItem(1);
            }
        });

        DiscoverGroupListFragment discoverGroupListFragment = new DiscoverGroupListFragment();
        discoverGroupListFragment.setOnCreateGroupAction(new Action0() {
            @Override
            public void call() {
                // Creating a group is skipped entirely while UIHelper reports the offline state.
                if(UIHelper.isShowOffline())
                    return;
                
                CreateGroupActivity.startActivity(ChannelActivity.this, null);
            }
        });

        // Header item indexes match _onFilterItem: index 0 is the joining-requests toggle and
        // index 1 opens the type dialog.
        _filterView.setItemListener(_onFilterItem);
        _filterView.setResetListener(_onResetFilter);
        _filterView.bindFilter(new HeaderFilterView.Filter[] {
                new HeaderFilterView.Filter("Joining Requests", false),
                new HeaderFilterView.Filter("Channel Types", true)
        });

        _filterDialog = new GroupFilterDialog(this);
        _filterDialog.setApplyListener(_onGroupFilter);

        // Array position equals tab index, and onSelectedTab indexes this array, so it is filled
        // before the indicator is given its first item.
        _fragments = new FragmentBase[]{groupListFragment, discoverGroupListFragment};

        // The listener is attached before setCurrentItem so the starting tab can load through
        // onSelectedTab.
        _indMain.setEnableIndicator(true);
        _indMain.addOnSelectionChanged(_onSelectionChange);
        _indMain.setCurrentItem(startIndex);
    }

    /**********************************************************
     * PUBLIC METHODS
     **********************************************************/

    /**
     * Start activity
     *
     * @param context
     */
    public static void startActivity(Context context) {
        // Opens on the "my groups" tab.
        startActivity(context, false);
    }

    /**
     * Start activity
     *
     * @param context
     */
    public static void startActivity(Context context, boolean showDiscover) {
        Intent intent = getIntent(context, showDiscover);
        context.startActivity(intent);
    }

    /**
     * Get intent activity
     *
     * @param context
     * @return
     */
    public static Intent getIntent(Context context, boolean showDiscover) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("$showDiscover", showDiscover);
        return intent;
    }

    /**********************************************************
     * OVERRIDE
     **********************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Building only once keeps a later menu re-creation from inflating a second search view
        // and re-attaching listeners.
        if(_searchView == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.group_list_menu, menu);

            MenuItem mnuSearch = menu.findItem(R.id.mnuSearch);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            _searchView = (SearchView) mnuSearch.getActionView();
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // The hint follows the current tab, and onSelectedTab updates it later on tab changes.
            if(_indMain != null) {
                _searchView.setQueryHint(_indMain.getCurrentPosition() == 0 ? getString(R.string.search_my_group_hint) :  getString(R.string.search_discover_group_hint));
            }

            MenuItemCompat.setOnActionExpandListener(mnuSearch, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // The indicator becomes INVISIBLE, which keeps its layout space. The content's
                    // top margin is then animated from 0 to minus that height over 300 ms so it
                    // slides up over the gap; with a 48 px indicator the margin runs 0 to -48.
                    final int height = getIndicatorHeight();
                    _indMain.setVisibility(View.INVISIBLE);
                    _filterView.setVisibility(View.VISIBLE);

                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -1 * height);
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _contentView.getLayoutParams();

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Each frame writes into the same LayoutParams object and calls
                            // requestLayout, because changing the margin alone does not re-lay out
                            // the view.
                            params.topMargin = (int) valueAnimator.getAnimatedValue();
                            _contentView.requestLayout();
                        }
                    });

                    valueAnimator.setDuration(300);
                    valueAnimator.start();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    final int height = getIndicatorHeight();
                    // Reverses the expand animation. The indicator comes back and the filter
                    // header goes away only in onAnimationEnd, so the header stays visible while
                    // the content slides down.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(-1 * height, 0);
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _contentView.getLayoutParams();
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            _indMain.setVisibility(View.VISIBLE);
                            _filterView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            params.topMargin = (int) valueAnimator.getAnimatedValue();
                            _contentView.requestLayout();
                        }
                    });

                    valueAnimator.setDuration(300);
                    valueAnimator.start();

                    return true;
                }
            });

            _searchView.setIconifiedByDefault(true);
            // Every text change re-filters; submit adds nothing further.
            _searchView.setOnQueryTextListener(_onFilterChangeListener);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home/up button closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**********************************************************
     * PRIVATE METHOD
     **********************************************************/

    private Action0 _onResetFilter = new Action0() {
        @Override
        public void call() {
            // Reset clears the dialog's selection and swaps in a brand-new GroupFilter, so the
            // search text, joining flag and type flags are all dropped together.
            _filterDialog.clearFilter();
            _filter(new Func1<GroupFilter, GroupFilter>() {
                @Override
                public GroupFilter call(GroupFilter groupFilter) {
                    return new GroupFilter();
                }
            });
        }
    };

    private Action2<Integer,Boolean> _onFilterItem = new Action2<Integer, Boolean>() {
        @Override
        public void call(Integer index, Boolean isChecked) {
            // Stored before the dialog opens so that _updateHeaderFilter later labels the right
            // header item.
            _filterIndex = index;


            // Item 0 copies its checked state into isJoining. Item 1 opens the dialog, whose apply
            // result arrives in _onGroupFilter. Any other index only updates _filterIndex.
            if(index == 0){
                _filter(new Func1<GroupFilter, GroupFilter>() {
                    @Override
                    public GroupFilter call(GroupFilter groupFilter) {
                        groupFilter.isJoining = isChecked;
                        return groupFilter;
                    }
                });
            }

            if(index == 1){
                _filterDialog.show();
            }
        }
    };

    private Action1<List<FilterDialog.Filter>> _onGroupFilter = new Action1<List<FilterDialog.Filter>>() {
        @Override
        public void call(final List<FilterDialog.Filter> filters) {
            // The header label is refreshed from the same list that sets the type flags below.
            _updateHeaderFilter(filters, "Channel Types");
            _filter(new Func1<GroupFilter, GroupFilter>() {
                @Override
                public GroupFilter call(GroupFilter groupFilter) {
                    // All three type flags are cleared first, so the dialog list alone decides
                    // them. A null or empty list leaves every type off, and keys that match no
                    // GroupType name are ignored.
                    groupFilter.isOpen = false;
                    groupFilter.isClosed = false;
                    groupFilter.isSecret = false;

                    if(filters != null) {
                        for (FilterDialog.Filter item : filters) {
                            if (StringHelper.equals(item.key, GroupType.Open.toString()))
                                groupFilter.isOpen = true;
                            else if (StringHelper.equals(item.key, GroupType.Closed.toString()))
                                groupFilter.isClosed = true;
                            else if (StringHelper.equals(item.key, GroupType.Secret.toString()))
                                groupFilter.isSecret = true;
                        }
                    }

                    return groupFilter;
                }
            });
        }
    };

    private IndicatorBar.OnSelectionChangedListener _onSelectionChange = new IndicatorBar.OnSelectionChangedListener() {
        @Override
        public void onUnSelectedTab(int index) {

        }

        @Override
        public void onFocusSelectedTab(int index) {

        }

        @Override
        public void onSelectedTab(int index) {
            // Changing tabs resets the header and the dialog selection. Header item 0 is passed
            // true only on the discover tab. _groupFilter is not reset here, so the new fragment
            // receives the stored filter only on the next _filter call.
            _filterView.resetFilter();
            _filterDialog.clearFilter();
            _filterView.showFilterByIndex(0, index == 1);
            _currentPosition = index;
            // Guards the array access; an index beyond the two fragments updates _currentPosition
            // but swaps nothing.
            if(_currentPosition < _fragments.length) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace drops the previous tab's fragment from contentView and commits the new
                // one.
                transaction.replace(R.id.contentView, _fragments[index]);
                transaction.commit();

                if(_searchView != null) {
                    _searchView.setQueryHint(index == 0 ? getString(R.string.search_my_group_hint) : getString(R.string.search_discover_group_hint));
                }
            }
        }
    };

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            _filter(new Func1<GroupFilter, GroupFilter>() {
                @Override
                public GroupFilter call(GroupFilter groupFilter) {
                    // A null query becomes an empty string and other text is trimmed, so "  dev "
                    // filters on "dev".
                    groupFilter.search = newText == null ? "" : newText.trim();
                    return groupFilter;
                }
            });

            return false;
        }
    };

    private void _updateHeaderFilter(List<FilterDialog.Filter> filters, String title) {
        // An empty or null list clears the header item. One choice shows that choice's text, and
        // several show the title with a count, such as "Channel Types (3)".
        if(CollectionHelper.isEmpty(filters))
            _filterView.clearCurrentFilter(_filterIndex);
        else
            _filterView.setCurrentFilter(_filterIndex, filters.size() == 1 ? filters.get(0).text: String.format("%s (%s)", title, String.valueOf(filters.size())));
    }

    /**
     * Get indicator height
     *
     * @return
     */
    private int getIndicatorHeight() {
        // The height is read on first use because it is 0 before layout. If the read still returns
        // 0, the next call tries again.
        if(_indicatorHeight == 0) {
            _indicatorHeight = _indMain.getHeight();
        }

        return _indicatorHeight;
    }

    /**
     * Filter data
     * @param action
     */
    private void _filter(Func1<GroupFilter, GroupFilter> action){
        // The change function works on a duplicate and its result becomes the stored filter. The
        // result goes to the visible fragment only when a tab is selected, the index is in range
        // and that fragment implements IGroupFilter; otherwise it is only kept.
        _groupFilter = action.call(_groupFilter.duplicate());
        if(_currentPosition > -1 && _currentPosition < _fragments.length && _fragments[_currentPosition] instanceof IGroupFilter){
            ((IGroupFilter) _fragments[_currentPosition]).onFilter(_groupFilter);
        }
    }
}
