/*
 * Lets the user pick organizations for one posting type, starting from a selection passed in
 * through startActivityForResult's extras. A ListDataView fills the adapter from a source of
 * organizations for that type, narrowed by the signed-in user's restriction, and starts
 * SyncOrgAction when asked to sync. Selection changes from the adapter and from the select-all
 * toggle both go through _updateSelected, which refreshes the count, the Done item and the toggle
 * label. Done returns the adapter's current ids. Up and back return the original selection, and
 * every path sets RESULT_OK.
 */
package drataren.workmates.social.ui;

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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.organization.action.SyncOrgAction;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;

import rx.Observable;
import rx.functions.Action2;

/**
 * Activity to allow user to select organizations.
 */
public class OrganizationActivity extends ProcessActivity {

    /**
     * _hasData is set in onDataChanging and used to choose the empty-search view. _isAll holds the
     * last value passed to _updateSelected and decides which way the select-all toggle flips next.
     */
    private boolean _hasData, _isAll;
    private View _emptySearchView;
    private TextView _txtSelectAll, _txtCount;
    private View _listView;
    private RecyclerView _recyclerView;

    private Menu _menu;
    private OrganizationAdapter _adapter;

    private PostingType _type;
    private ListDataView<Organization> _dataView;
    private SearchView _searchView;
    private ArrayList<String> _selected;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {

        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.organization_activity);
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), "", true);

        // These keys must match the ones written by startActivityForResult. _selected is also what
        // gets returned when the user leaves without pressing Done.
        _type = (PostingType) getIntent().getSerializableExtra("$postingType");
        _selected = getIntent().getStringArrayListExtra("$selected");

        _recyclerView = findViewById(R.id.recyclerView);
        _txtSelectAll = findViewById(R.id.txtSelectAll);
        _txtCount = findViewById(R.id.txtTotal);
        _listView = findViewById(R.id.listView);
        _emptySearchView = findViewById(R.id.emptySearchView);

        // The adapter gets the incoming selection, so preselected organizations start out
        // selected.
        _adapter = new OrganizationAdapter(true, _type, _selected);
        _dataView = new ListDataView<Organization>(_recyclerView, _adapter) {

            @Override
            protected ActionBase onSyncData() {

                // Starts the organization sync and returns no action object.
                new SyncOrgAction().start();

                return null;
            }

            @Override
            protected Observable<Collection<Organization>> createDataSource() {

                // When no source exists for this type, no data source is returned either.
                Observable<ImmutableSet<Organization>> source = SocialUIHelper.obsOrganization(_type);

                if(source == null) {

                    return null;
                }

                return SocialUIHelper.obsRestriction(_type, AuthenticationStore.instance.restriction, source);
            }

            @Override
            protected void onDataChanging(Collection<Organization> response) {
                super.onDataChanging(response);

                _hasData = !CollectionHelper.isEmpty(response);
            }

            @Override
            protected void onDataChanged(Collection<Organization> response) {
                super.onDataChanged(response);

                // Selection display is refreshed after each data delivery, so the count and label
                // follow the adapter's current state.
                _updateSelected(_adapter.isSelectAll(), _adapter.selectedIds);

                boolean isEmpty = CollectionHelper.isEmpty(response);

                _listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // The list hides whenever the delivered collection is empty. The empty-search view
                // shows only when that happens while _hasData is true. If both are empty, neither
                // view is shown.
                _emptySearchView.setVisibility(isEmpty && _hasData ? View.VISIBLE : View.GONE);
            }
        };

        _adapter.setSelectedAction(new Action2<List<String>, Boolean>() {
            @Override
            public void call(List<String> selected, Boolean select) {
                _updateSelected(select, selected);
            }
        });

        _txtSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle is flipped from _isAll, not re-read from the adapter. The adapter is
                // then told to select or clear everything, and the display is refreshed from its
                // resulting ids.
                boolean isSelectAll = !_isAll;

                if(isSelectAll) {

                    _adapter.selectAll();
                } else {

                    _adapter.deselectAll();
                }

                _updateSelected(isSelectAll, _adapter.selectedIds);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.people_list_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView) searchItem.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);
        // Each change in the search text feeds the data view's filter.
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        _menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            // Up returns the selection the screen was opened with and drops any changes.
            setActivityResult(_selected);
            finish();
            return true;
        }

        if (id == R.id.mnuDone) {

            // Done is the only path that returns the adapter's current selection.
            setActivityResult(_adapter.selectedIds);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        setActivityResult(_selected);

        super.onBackPressed();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] { _dataView };
    }

    /**
     * The Done item is visible only while at least one id is selected. The toggle label says
     * "Deselect All" after everything was selected.
     */
    private void _updateSelected(Boolean isAll, List<String> selected) {

        _isAll = isAll;
        _txtCount.setText(String.valueOf(selected.size()));
        _menu.findItem(R.id.mnuDone).setVisible(selected.size() > 0);
        _txtSelectAll.setText(isAll ? "Deselect All" : "Select All");
    }

    /**
     * The result keys have no "$" prefix, unlike the keys this screen reads on launch.
     */
    private void setActivityResult(ArrayList<String> selectedIds) {

        Intent intent = new Intent();
        intent.putExtra("postingType", _type);
        intent.putStringArrayListExtra("selectedIds", selectedIds);
        setResult(RESULT_OK, intent);
    }

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {

            // Returning true marks the submit as handled, so the SearchView takes no further
            // action on it.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // The query is lowercased, and a null query becomes an empty string before filtering.
            newText = newText == null ? "" : newText.toLowerCase();

            _dataView.filter(newText);

            // Returning false lets the SearchView go on with its default handling of the text
            // change.
            return false;
        }
    };

    /**
     * Writes the "$selected" and "$postingType" extras that onCreateContentView reads, then starts
     * the screen so its result comes back under requestCode.
     */
    public static void startActivityForResult(Activity activity, PostingType type, ArrayList<String> selected, int requestCode) {

        Intent intent = new Intent(activity, OrganizationActivity.class);
        intent.putStringArrayListExtra("$selected", selected);
        intent.putExtra("$postingType", type);
        activity.startActivityForResult(intent, requestCode);
    }
}
