/*
 * Shows a searchable list of people given by employee id, under a title chosen by the caller.
 * getIntent packs the title and id list into extras and also into a static field. _createView,
 * called from onCreateContentView, reads both back, builds the adapter and creates a
 * PeopleListView over the ids with a loading indicator. The toolbar SearchView feeds lowercased
 * text into that view's filter, and the view is the only subscriber given to the base class. Which
 * people pass the filter depends on the signed-in user's security role, which is read once when
 * the view is built.
 */
package drataren.workmates.people.ui.peopleList;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class PeopleListActivity extends ProcessActivity {

    private static final String TITLE = "title";
    private static final String EMPLOYEE_IDS = "employeeIds";
    /**
     * The id list is also kept in this static field. getIntent sets it, but _createView reads the
     * list from the intent extra when the screen is built. Calling getIntent again replaces it.
     */
    private static ArrayList<String> employeeList;

    /**
     * Signed-in user id, captured in _createView and passed to every row holder the adapter
     * creates.
     */
    private String _loginUserId;
    private PeopleListView _listDataView;
    private SearchView _searchView;
    /**
     * Null text becomes an empty filter. Submitting is consumed and does nothing more, since
     * filtering already happens on each keystroke.
     */
    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            _listDataView.filter(newText == null ? "" : newText.toLowerCase());
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            return true;
        }
    };

    private Toolbar _toolbar;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        // The base implementation runs before this screen sets its own layout.
        super.onCreateContentView(savedInstanceState);
        _createView(savedInstanceState);
    }

    // create view
    private void _createView(Bundle savedInstanceState) {
        setContentView(R.layout.people_list);
        _loginUserId = AuthenticationStore.getUserId();
        // The role is read once, and the adapter's filter below captures this value, so a role
        // change while the screen is open does not alter filtering.
        SecurityRoleType currentCode = AuthenticationStore.getSecurityRole();

        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LoadingIndicator loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // This constructor takes no selection callback, uses single selection and leaves the
        // alphabet index off.
        PeopleListAdapter peopleListAdapter = new PeopleListAdapter(null, false) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(PeopleListActivity.this).inflate(R.layout.group_recycler_item, parent, false);
                return new PeopleListViewHolder(itemView, _loginUserId);
            }

            // HR admins see a person only when people.isActive holds and the text matches. Every
            // other role falls back to the adapter's rule, which checks isActiveUser() instead, so
            // the two roles can see different sets of people.
            @Override
            protected boolean isMatchedFilter(PeopleUIModel data, String filter) {
                if (currentCode == SecurityRoleType.HrAdmin)
                    return data.people.isActive && PeopleHelper.filterPeople(data, filter);
                return super.isMatchedFilter(data, filter);
            }
        };
        // PeopleListView receives the ids, the loading indicator and the recycler with its
        // adapter. The search listener and setupSubscribers both rely on this field being set
        // here.
        _listDataView = new PeopleListView(getIntent().getStringArrayListExtra(EMPLOYEE_IDS), loadingIndicator, recyclerView, peopleListAdapter);
    }

    // onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.people_network_list_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The inflated menu must contain mnuSearch; without it getActionView would be called on
        // null.
        MenuItem mnuSearch = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView) mnuSearch.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChangeListener);

        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_listDataView};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Goes through getIntent, so the static list is replaced on every launch.
     */
    public static void startActivity(Context context, ArrayList<String> employeeIds, String title) {
        context.startActivity(getIntent(context, employeeIds, title));
    }

    /**
     * Returns the intent without starting it. The title and ids are stored under the TITLE and
     * EMPLOYEE_IDS keys that _createView reads.
     */
    public static Intent getIntent(Context context, ArrayList<String> employeeIds, String title) {
        // The list is also put into the intent itself, so each launch keeps its own list.
        employeeList = employeeIds;
        Intent intent = new Intent(context, PeopleListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putStringArrayListExtra(EMPLOYEE_IDS, employeeIds);
        return intent;
    }
}
