/*
 * Fragment form of the favorites list for the home area, with the same store wiring as the
 * activity. ListDataView syncs through SyncFavoriteListAction and reads FavoriteUISource, the
 * floating button feeds picked ids into AddFavoriteAction, and the selection menu's delete button
 * sends RemoveFavoriteAction. When the favorites are empty it shows the welcome view and starts
 * its video frame. The listeners share the menu items looked up in onCreateOptionsMenu, which runs
 * because the content setup turns the options menu on, so row selection works only after the menu
 * is created.
 */
package drataren.workmates.favorite.ui;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.favorite.store.FavoriteUISource;
import drataren.workmates.favorite.store.actions.AddFavoriteAction;
import drataren.workmates.favorite.store.actions.RemoveFavoriteAction;
import drataren.workmates.favorite.store.actions.SyncFavoriteListAction;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.VideoFrame;
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView;
import drataren.workmates.shared.ui.scrolling.IDetectScrollRecyclerView;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action3;

public class FavoriteListFragment extends HomeFragment implements IDetectScrollRecyclerView {
    private ListDataView<PeopleUIModel> _listDataView;
    private View _mnuGroupSelectionActionView;
    private MenuItem _mnuSelection;
    private MenuItem searchMenuItem;
    private TextView _txtCount;
    private PeopleListAdapter _adapter;
    private FloatingActionButton _fabFavorite;
    private View _welcomeViewContainer;

    private SearchView _searchView;
    private String _loginUserId;
    private boolean _longPressCheck;
    /**
     * Video frame inside the welcome view, started whenever a data update turns out empty.
     */
    private VideoFrame _video;

    /**
     * Gets the full selected set from the adapter and needs the views found in
     * onCreateOptionsMenu. Two selected reads "(2) Selected" with the group actions shown; zero
     * hides them.
     */
    private Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>> _onSelectionChanged = new Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>>() {
        @Override
        public void call(Object o, PeopleUIModel peopleUIModel, HashSet<PeopleUIModel> models) {
            _mnuGroupSelectionActionView.setVisibility(models.size() > 0 ? View.VISIBLE : View.GONE);
            _txtCount.setText("(" + models.size() + ") Selected");
        }
    };

    private View.OnFocusChangeListener _onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus loss the search closes and its text is cleared, which reaches
            // onQueryTextChange and resets the filter when the gate is open.
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
                _searchView.setQuery("", false);
            }
        }
    };

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // True marks the submit as handled, so the SearchView runs no default search;
            // filtering follows text changes only.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (_longPressCheck) {
                // Lowercasing makes "Bob" and "bob" the same filter, and null text counts as the
                // empty filter.
                String filter = newText == null ? "" : newText.toLowerCase();
                _listDataView.filter(filter);
            }
            // Reopened after every call, so one closed gate skips a single change event.
            _longPressCheck = true;
            return false;
        }
    };

    private View.OnClickListener _btnDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnDelete) {
                // The filter is reset before the ids are gathered from the adapter's selectedItems
                // set, which is independent of the rows on screen.
                _listDataView.filter("");
                HashSet<PeopleUIModel> data = _adapter.selectedItems;
                ArrayList<String> items = new ArrayList<>();
                for (PeopleUIModel item : data) {
                    items.add(item.people.getId());
                }

                // All selected ids go out in one removal action.
                new RemoveFavoriteAction(items).start();
                searchMenuItem.setVisible(true);
                // This collapse runs the collapse handler of _mnuSelectionExpandListener, ending
                // the adapter's selection mode.
                _mnuSelection.collapseActionView();
            }
        }
    };

    private View.OnClickListener _btnAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker must leave out the signed-in user and each person in the display source;
            // for user u1 showing favorites x and y it gets [u1, x, y].
            List<PeopleUIModel> data = _adapter.getDisplaySource();
            Collection<String> excludingIdList = new ArrayList<>();
            excludingIdList.add(AuthenticationStore.getUserId());

            for (PeopleUIModel model : data) {
                excludingIdList.add(model.people.getId());
            }

            // The picker's observable emits the chosen ids, and each emission becomes one
            // AddFavoriteAction.
            PeopleSelectionListActivity.start(getContext(), CollectionHelper.toArray(String.class, excludingIdList), null, true).subscribe(new Action1<Collection<String>>() {
                @Override
                public void call(Collection<String> strings) {
                    new AddFavoriteAction(strings).start();
                }
            });
        }
    };

    private MenuItemCompat.OnActionExpandListener _mnuSelectionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Both handlers return true so the action view can change state; on collapse,
            // selection mode ends and the search item reappears.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            _adapter.setSelectionMode(false);
            searchMenuItem.setVisible(true);
            return true;
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_list_fragment, container, false);
        // Required so the host calls onCreateOptionsMenu; without it the search and selection
        // items, and the fields they fill, never exist.
        setHasOptionsMenu(true);

        // _toolbar is inherited from HomeFragment and styled through the hosting
        // AppCompatActivity.
        _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle((AppCompatActivity) getActivity(), _toolbar, " Favorites", true);

        // The gate starts open so the first query change filters.
        _longPressCheck = true;
        _loginUserId = AuthenticationStore.getUserId();

        _welcomeViewContainer = view.findViewById(R.id.viewWelcome);
        _welcomeViewContainer.setVisibility(View.GONE);

        _video = (VideoFrame) _welcomeViewContainer.findViewById(R.id.videoFrame);

        _adapter = new PeopleListAdapter(_onSelectionChanged, false) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
                PeopleListViewHolder viewHolder = new PeopleListViewHolder(view, _loginUserId);
                viewHolder.setOnItemLongClickListener(new Delegate<Boolean>() {
                    @Override
                    public void execute(Object sender, Boolean e) {
                        if (_mnuSelection != null && !_mnuSelection.isActionViewExpanded()) {
                            // Unlike the activity, the gate always closes here, so the next query
                            // change after a long press is skipped whether or not the search had
                            // text.
                            _longPressCheck = false;
                            _adapter.setSelectionMode(true);
                            searchMenuItem.setVisible(false);
                            searchMenuItem.collapseActionView();
                            _mnuSelection.expandActionView();
                        }
                    }
                });
                return viewHolder;
            }
        };

        RecyclerView uiList = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Scroll events come back to scrollChanged on this fragment, which animates the floating
        // button.
        uiList.addOnScrollListener(new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(view), this));
        _listDataView = new ListDataView<PeopleUIModel>(uiList, _adapter) {
            protected FavoriteUISource source = new FavoriteUISource();

            @Override
            protected ActionBase onSyncData() {
                return new SyncFavoriteListAction();
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return source.dataSource();
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> cloneData) {
                super.onDataChanged(cloneData);
                // True is passed when data is present, so an empty store brings up the welcome
                // view and its video.
                _setVideoVisibility(!CollectionHelper.isEmpty(cloneData));
            }
        };

        _fabFavorite = (FloatingActionButton) view.findViewById(R.id.fab);
        _fabFavorite.setOnClickListener(_btnAddClick);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // There is no guard here, so every call inflates the menu and wires the search and
        // selection items again.
        inflater.inflate(R.menu.favorite_menu, menu);

        _mnuSelection = menu.findItem(R.id.mnuSelectionMode);
        MenuItemCompat.setOnActionExpandListener(_mnuSelection, _mnuSelectionExpandListener);
        View viewActionBar = _mnuSelection.getActionView();

        View btnDelete = viewActionBar.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(_btnDeleteClick);

        _txtCount = (TextView) viewActionBar.findViewById(R.id.txtSelectionCount);
        _mnuGroupSelectionActionView = viewActionBar.findViewById(R.id.viewGroupSelectionActions);

        searchMenuItem = menu.findItem(R.id.mnuSearch);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        _searchView = (SearchView) menu.findItem(R.id.mnuSearch).getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        _searchView.setOnQueryTextFocusChangeListener(_onFocusChangeListener);

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _listDataView is the only subscriber and must already be built by onCreateContentView.
        return new SubscriptionInfo[] {
                _listDataView
        };
    }

    private void _setVideoVisibility(boolean value) {
        // True means the list has data, so the welcome view and the video are hidden. False shows
        // both and calls start on the video, so every empty data update starts it again.
        _welcomeViewContainer.setVisibility(value ? View.GONE : View.VISIBLE);
        _video.setVisibility(value ? View.GONE : View.VISIBLE);
        if (!value) {
            _video.start();
        }
    }

    @Override
    public void scrollChanged(boolean show) {
        // Shows or hides the floating button as the list scrolls.
        AnimationHelper.animateScrollFAB(_fabFavorite, show);
    }

    @Override
    public boolean allowScrollChanged() {
        // Scroll-driven hiding of the button is always enabled.
        return true;
    }
}
