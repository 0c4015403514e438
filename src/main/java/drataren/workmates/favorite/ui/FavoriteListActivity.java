/*
 * Shows the signed-in user's favorite people in a list screen that can be searched, added to and
 * pruned. A ListDataView ties the RecyclerView and PeopleListAdapter to FavoriteUISource, starts
 * SyncFavoriteListAction to sync, and shows a welcome view when the data is empty. The floating
 * button opens a people picker whose result becomes an AddFavoriteAction. A long press on a row
 * swaps the toolbar search for a selection action view whose delete button sends a
 * RemoveFavoriteAction. The listeners share the menu items and views that onCreateOptionsMenu
 * looks up, so row selection only works once the menu exists.
 */
package drataren.workmates.favorite.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView;
import drataren.workmates.shared.ui.scrolling.IDetectScrollRecyclerView;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action3;

public class FavoriteListActivity extends SettingsObserverActivity implements IDetectScrollRecyclerView {
    /**
     * Binds the list to the favorites store; it is built in onCreateContentView and handed to the
     * subscription base class through setupSubscribers.
     */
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
    /**
     * Gate for onQueryTextChange: while false, the next query change skips filtering and the flag
     * goes back to true, so it suppresses exactly one change event.
     */
    private boolean _longPressCheck;

    /**
     * Called by the adapter with the full selected set as the selection changes. It relies on
     * _mnuGroupSelectionActionView and _txtCount, which exist only after onCreateOptionsMenu. With
     * three people chosen the label reads "(3) Selected" and the group actions show; with none
     * they are hidden.
     */
    private Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>> _onSelectionChanged = new Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>>() {
        @Override
        public void call(Object o, PeopleUIModel peopleUIModel, HashSet<PeopleUIModel> models) {
            _mnuGroupSelectionActionView.setVisibility(models.size() > 0 ? View.VISIBLE : View.GONE);
            _txtCount.setText("(" + models.size() + ") Selected");
        }
    };

    /**
     * Losing focus closes the search and clears its text; with the gate open, the cleared query
     * reaches onQueryTextChange and resets the list filter to empty.
     */
    private View.OnFocusChangeListener _onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
                _searchView.setQuery("", false);
            }
        }
    };

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so the SearchView skips its default
            // search action; filtering happens only as the text changes.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (_longPressCheck) {
                // The filter is lowercased, so "ANN" and "ann" give the same filter string, and
                // null text is treated as the empty filter.
                String filter = newText == null ? "" : newText.toLowerCase();
                _listDataView.filter(filter);
            }
            // The gate is reopened after every call, so a false value set by a long press skips
            // only one change event.
            _longPressCheck = true;
            return false;
        }
    };

    private View.OnClickListener _btnDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnDelete) {
                // The filter is cleared before the ids are gathered, and the ids come from the
                // adapter's selectedItems set rather than from the rows on screen.
                _listDataView.filter("");
                HashSet<PeopleUIModel> data = _adapter.selectedItems;
                ArrayList<String> items = new ArrayList<>();
                for (PeopleUIModel item : data) {
                    items.add(item.people.getId());
                }

                // The ids of every selected person go out in one action; an empty selection would
                // send an empty list.
                new RemoveFavoriteAction(items).start();
                searchMenuItem.setVisible(true);
                // Collapsing the selection item runs the collapse handler of
                // _mnuSelectionExpandListener, which turns the adapter's selection mode off.
                _mnuSelection.collapseActionView();
            }
        }
    };

    private View.OnClickListener _btnAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the ids the picker must leave out: the signed-in user plus each person in the
            // adapter's display source. For user u1 with favorites a and b shown, the picker gets
            // [u1, a, b].
            List<PeopleUIModel> data = _adapter.getDisplaySource();
            Collection<String> excludingIdList = new ArrayList<>();
            excludingIdList.add(AuthenticationStore.getUserId());

            for (PeopleUIModel model : data) {
                excludingIdList.add(model.people.getId());
            }

            // The picker reports the chosen ids through the returned observable, and each emitted
            // collection becomes one AddFavoriteAction.
            PeopleSelectionListActivity.start(FavoriteListActivity.this, CollectionHelper.toArray(String.class, excludingIdList), null, true).subscribe(new Action1<Collection<String>>() {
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
            // Returning true lets expanding and collapsing go ahead. A collapse, whether started
            // by the delete button or by the user, ends selection mode and brings back the search
            // item that the long press hid.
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
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.favorite_list_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, " Favorites", true);

        // The gate starts open, so the first query change filters normally.
        _longPressCheck = true;
        _loginUserId = AuthenticationStore.getUserId();

        _welcomeViewContainer = findViewById(R.id.viewWelcome);
        _welcomeViewContainer.setVisibility(View.GONE);

        // The adapter is subclassed only to inflate the row layout and attach the long-press
        // handler that enters selection mode.
        _adapter = new PeopleListAdapter(_onSelectionChanged, false) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
                PeopleListViewHolder viewHolder = new PeopleListViewHolder(view, _loginUserId);
                viewHolder.setOnItemLongClickListener(new Delegate<Boolean>() {
                    @Override
                    public void execute(Object sender, Boolean e) {
                        // Runs only once the menu exists and selection is not already active. The
                        // gate closes when the search is open with text, so the query change that
                        // collapsing the search may raise leaves the current filter in place;
                        // otherwise it stays open. The search item is hidden and collapsed before
                        // the selection action view expands.
                        if (_mnuSelection != null && !_mnuSelection.isActionViewExpanded()) {
                            _longPressCheck = !searchMenuItem.isActionViewExpanded() || _searchView.getQuery().length() == 0;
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

        RecyclerView uiList = (RecyclerView) findViewById(R.id.recyclerView);
        // The scroll listener reports back through scrollChanged on this activity, which animates
        // the floating button.
        uiList.addOnScrollListener(new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(uiList), this));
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
                // After the base class has handled the new data, the welcome view is shown only
                // when the store's data is empty and hidden otherwise.
                _welcomeViewContainer.setVisibility(CollectionHelper.isEmpty(cloneData) ? View.VISIBLE : View.GONE);
            }
        };

        _fabFavorite = (FloatingActionButton) findViewById(R.id.fab);
        _fabFavorite.setOnClickListener(_btnAddClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated and wired only on the first call, while _searchView is still null;
        // later calls just return true.
        if (_searchView == null) {
            getMenuInflater().inflate(R.menu.favorite_menu, menu);

            _mnuSelection = menu.findItem(R.id.mnuSelectionMode);
            MenuItemCompat.setOnActionExpandListener(_mnuSelection, _mnuSelectionExpandListener);
            View viewActionBar = _mnuSelection.getActionView();

            View btnDelete = viewActionBar.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(_btnDeleteClick);

            _txtCount = (TextView) viewActionBar.findViewById(R.id.txtSelectionCount);
            _mnuGroupSelectionActionView = viewActionBar.findViewById(R.id.viewGroupSelectionActions);

            searchMenuItem = menu.findItem(R.id.mnuSearch);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            _searchView = (SearchView) menu.findItem(R.id.mnuSearch).getActionView();
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            _searchView.setQueryHint(getResources().getString(R.string.search_hint));
            _searchView.setIconifiedByDefault(true);
            _searchView.setOnQueryTextListener(_onFilterChangeListener);
            _searchView.setOnQueryTextFocusChangeListener(_onFocusChangeListener);
        }

        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _listDataView must already exist from onCreateContentView, or this array holds null;
        // settingsSubscriber comes from SettingsObserverActivity.
        return new SubscriptionInfo[] {
                _listDataView,settingsSubscriber
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up button closes the screen; every other item goes to the base class.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FavoriteListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void scrollChanged(boolean show) {
        AnimationHelper.animateScrollFAB(_fabFavorite, show);
    }

    @Override
    public boolean allowScrollChanged() {
        // Hiding the button as the list scrolls is always enabled.
        return true;
    }
}
