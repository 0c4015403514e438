/*
 * Lists the people of one location, division or department and lets the user narrow them with a
 * search box. The organization id, posting type and title arrive as intent extras written by
 * startActivity. A paging data view feeds the people stream from PeopleUISource into a
 * PeopleListAdapter. That adapter keeps only people whose id for the shown level equals the
 * requested one, and the data view syncs through a SyncOrganizationMemberAction. Search text from
 * the toolbar SearchView is lowercased and passed to the data view's filter, and the data-change
 * hooks switch between the list, a no-people message and an empty-search view.
 */
package drataren.workmates.social.ui;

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
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.actions.SyncOrganizationMemberAction;
import drataren.workmates.social.models.PostingType;

import rx.Observable;

public class OrganizationMemberActivity extends ProcessActivity {
    private ListDataView<PeopleUIModel> _dataView;
    private View _emptySearchView;
    private TextView _txtNoPeople;
    private RecyclerView _recyclerView;
    /**
     * True when the last collection given to onDataChanging was non-empty; onDataChanged uses it
     * to tell an organization with no people apart from a search that matched nobody.
     */
    private boolean _hasData;

    private PostingType _type;
    private String _orgId;
    private String _loginUserId;
    private String _title;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.organization_member_activity);
        // These extra keys must match the ones written by startActivity; a missing extra leaves
        // the field null.
        _title = getIntent().getStringExtra("$title");
        _orgId = getIntent().getStringExtra("$orgId");
        _type = (PostingType) getIntent().getSerializableExtra("$postingType");

        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), _title, true);

        _loginUserId = AuthenticationStore.getUserId();
        _txtNoPeople = findViewById(R.id.txtNoPeople);
        _recyclerView = findViewById(R.id.recyclerView);
        _emptySearchView = findViewById(R.id.emptySearchView);
        PeopleListAdapter adapter = new PeopleListAdapter(null, false) {
            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
                return new PeopleListViewHolder(view, _loginUserId);
            }

            @Override
            protected boolean isMatchedFilter(PeopleUIModel model, String filter) {
                // Picks the person's id for the level being shown; for any other posting type the
                // compared id is null. For example, with type DIVISION and _orgId "d1", a person
                // whose divisionId is "d1" goes on to the name filter and one in "d2" is dropped.
                String orgId = _type == PostingType.LOCATION ? model.people.locationId
                             : _type == PostingType.DIVISION ? model.people.divisionId
                             : _type == PostingType.DEPARTMENT ? model.people.departmentId
                             : null;

                return StringHelper.equals(_orgId, orgId) && PeopleHelper.filterPeople(model, filter);
            }
        };

        // Only onSyncData supplies an action; next and previous return null, so this screen
        // defines no next or previous page action.
        _dataView = new PagingDataView<PeopleUIModel>(_recyclerView, adapter) {
            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return peopleUISource.peoples();
            }

            @Override
            protected ActionBase onSyncData() {
                return new SyncOrganizationMemberAction(_type, _orgId);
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
            protected void onDataChanging(Collection<PeopleUIModel> data) {
                super.onDataChanging(data);
                // Records whether this collection has people before onDataChanged decides which
                // view to show.
                _hasData = !CollectionHelper.isEmpty(data);
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data) {
                super.onDataChanged(data);

                // With empty data, txtNoPeople shows when _hasData is false and the empty-search
                // view when it is true; the list shows only for non-empty data, so exactly one of
                // the three is visible.
                boolean isEmpty = CollectionHelper.isEmpty(data);
                _recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                _txtNoPeople.setVisibility(isEmpty && !_hasData ? View.VISIBLE : View.GONE);
                _emptySearchView.setVisibility(isEmpty && _hasData ? View.VISIBLE : View.GONE);
            }

            PeopleUISource peopleUISource = new PeopleUISource();
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses task_list_menu, which must hold mnuSearch with a SearchView action view;
        // otherwise searchView is null and the calls below throw.
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.mnuSearch);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(this.getResources().getString(R.string.search_hint));
        searchView.setIconifiedByDefault(true);
        // Every text change refilters the list, while submitting adds nothing.
        searchView.setOnQueryTextListener(_onFilterChangeListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The data view is the only subscriber handed to the base class.
        return new SubscriptionInfo[]{
                _dataView
        };
    }

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so SearchView does not launch its own
            // search.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // A null query is treated as empty, and the text is case-folded before filtering; for
            // example "Ann" becomes "ann".
            newText = newText == null ? "" : newText.toLowerCase();
            _dataView.filter(newText);
            // Returning false lets SearchView carry on with its default handling of the change.
            return false;
        }
    };

    /**
     * Used by OrganizationViewHolder when a row is tapped outside selection mode; the extras put
     * here are the ones read in onCreateContentView.
     */
    public static void startActivity(Context context, PostingType type, String orgId, String name) {
        Intent intent = new Intent(context, OrganizationMemberActivity.class);
        intent.putExtra("$postingType", type);
        intent.putExtra("$orgId", orgId);
        intent.putExtra("$title", name);
        context.startActivity(intent);
    }
}
