/*
 * Lets the user pick a manager from a searchable list and returns the choice to the caller.
 * buildIntent puts the preselected manager and an employee id into extras, and onCreateContentView
 * reads them back. It then builds an adapter seeded with the preselected manager and wraps it in a
 * PeopleManagerListView, which is the only subscriber handed to the base class. Text typed into
 * the toolbar SearchView is lowercased and passed to the list view's filter. Both the Up button
 * and the back key go through _back, which reports RESULT_OK with the adapter's current selection
 * under the "manager" extra.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class SelectManagerActivity extends ProcessActivity {
    private String _preselectedManager;
    private String _employeeId;
    private PeopleManagerListView _listDataView;
    private PeopleManagerListAdapter _adapter;
    private SearchView _searchView;
    /**
     * Null text becomes an empty filter. Returning true from onQueryTextSubmit consumes the
     * submit, so pressing enter adds nothing beyond the filtering already applied on each
     * keystroke.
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

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        _employeeId = AuthenticationStore.getUserId();
        setContentView(R.layout.select_manager_activity);
        _preselectedManager = getIntent().getStringExtra("preselectedManager");
        // This extra, not the signed-in user id read two lines above, is the value that reaches
        // PeopleManagerListView.
        _employeeId = getIntent().getStringExtra("selectedEmployeeId");
        // The anonymous subclass supplies the match rule: a person stays visible when
        // PeopleHelper.filterPeople accepts the current filter text.
        _adapter = new PeopleManagerListAdapter(_preselectedManager) {
            @Override
            protected boolean isMatchedFilter(People people, String filter) {
                return PeopleHelper.filterPeople(people, filter);
            }
        };

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.select_manager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setupSubscribers and the filter listener both read this field, so it is assigned here
        // once the adapter exists.
        _listDataView = new PeopleManagerListView(findViewById(R.id.managerContentView), _adapter, _employeeId);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manager_list_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem mnuSearch = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView) mnuSearch.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.manager_search_box_hint));
        _searchView.setIconifiedByDefault(true);
        // The close button is rewired to set an empty query and submit it. That reaches
        // onQueryTextChange with an empty string, which clears the filter, and the search box then
        // gives up focus.
        _searchView.findViewById(R.id.search_close_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        _searchView.setQuery("", true);
                        _searchView.clearFocus();
                    }
                });
        _searchView.setOnQueryTextListener(_onFilterChangeListener);

        // The Done item is hidden because the selection is returned on back navigation instead;
        // the null check covers a menu without that item.
        MenuItem mnuDone = menu.findItem(R.id.mnuDone);
        if (mnuDone != null) {
            mnuDone.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is acted on, but every item selection returns true.
        switch (item.getItemId()) {
            case android.R.id.home: {
                _back();
                break;
            }

        }
        return true;
    }

    /**
     * Routing the back key through _back means leaving this screen reports RESULT_OK, never
     * RESULT_CANCELED, even when nothing was picked.
     */
    @Override
    public void onBackPressed() {
        _back();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{ _listDataView };
    }

    /**
     * The extra keys must match those read in onCreateContentView; a null argument arrives there
     * as a null extra.
     */
    public static Intent buildIntent(Context context, String preselectedManager, String employeeId) {
        Intent intent = new Intent(context, SelectManagerActivity.class);
        intent.putExtra("preselectedManager", preselectedManager);
        intent.putExtra("selectedEmployeeId", employeeId);
        return intent;
    }

    /**
     * setResult has to run before finish for the caller to receive the result, and
     * overridePendingTransition right after finish plays the slide-out animation.
     */
    private void _back() {
        Intent returnIntent = new Intent(SelectManagerActivity.this, SelectManagerActivity.class);
        returnIntent.putExtra("manager", _adapter.getSelectedManager());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
