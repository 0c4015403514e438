/*
 * Shows a searchable list of the people whose ids were passed to startActivity. The ids arrive as
 * a string array extra, and the list view's data source turns each emission of the temp people
 * store's map into the matching People, in the order the ids were given. The list view is handed
 * to the base activity through setupSubscribers. Text typed in the search box is lower-cased and
 * passed to the list view's filter, and onDataChanged switches between the list and the no-matches
 * label.
 */
package drataren.workmates.task.taskDetail.ui;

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
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.ui.GroupMemberListAdapter;
import drataren.workmates.group.ui.GroupMemberViewHolder;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func1;

public class TaskAssigneeListActivity extends ProcessActivity
{
    /**
     * Intent extra key: startActivity writes the id array under it and onCreateContentView reads
     * it back, so both must use this same constant.
     */
    private static final String ENCRYPTED_ID_LST = "$ids";

    private ListDataView<People> _listDataView;
    /**
     * Null when the extra is missing; the data source then emits an empty list rather than
     * failing.
     */
    private String[] _assigneeIds;
    private View _txtNoMatchesFound;
    private SearchView _searchView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        setContentView(R.layout.task_assignee_list_activity);
        // Read before the list view is built, because the data source's mapping function reads
        // this field on every store emission.
        _assigneeIds = getIntent().getStringArrayExtra(ENCRYPTED_ID_LST);

        UIHelper.setStatusBarColor(this, R.color.gray350);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // View holders are inflated from the generic recycler item layout; the constructor
        // arguments are passed as they stand.
        GroupMemberListAdapter adapter = new GroupMemberListAdapter(null, false) {
            @Override
            protected GroupMemberViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                return new GroupMemberViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.general_recycler_item, parent, false));
            }
        };

        _txtNoMatchesFound = findViewById(R.id.txtNoMatchesFound);
        // setupSubscribers returns this field, so it relies on this assignment having already run.
        _listDataView = new ListDataView<People>(recyclerView, adapter)
        {
            private TempPeopleStore _peopleStore;

            {
                // Instance initializer: the store is fetched once from StoreFactory when this
                // anonymous list view is created.
                _peopleStore = StoreFactory.get(TempPeopleStore.class);
            }

            @Override
            protected ActionBase onSyncData()
            {
                // No sync action is issued; the list only reacts to what the store's stream emits.
                return null;
            }

            @Override
            protected Observable<Collection<People>> createDataSource()
            {
                // Rebuilds a fresh list from the whole map on each emission, in id order. Example:
                // ids [a, b, c], where getPeople finds a and c but returns null for b, give [a,
                // c].
                return _peopleStore.obsTempPeople.map(new Func1<Map<String, People>, Collection<People>>() {
                    @Override
                    public Collection<People> call(Map<String, People> peopleMap)
                    {
                        Collection<People> peopleList = new ArrayList<>();

                        if (_assigneeIds != null)
                        {
                            for (String id : _assigneeIds)
                            {
                                People people = PeopleHelper.getPeople(peopleMap, id);
                                // Ids that cannot be resolved are skipped rather than added as
                                // null, so the adapter never receives a null item.
                                if (people != null) peopleList.add(people);
                            }
                        }

                        return peopleList;
                    }
                });
            }

            @Override
            protected void onDataChanged(Collection<People> data)
            {
                // With at least one person the recycler is shown and the label hidden. An empty
                // result does the reverse.
                boolean hasData = !CollectionHelper.isEmpty(data);
                recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                _txtNoMatchesFound.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.people_list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.mnuSearch);

        // Replaces the search item's icon from the shared menu with this screen's blue variant.
        searchMenuItem.setIcon(R.drawable.blue_search);

        _searchView = (SearchView) searchMenuItem.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);

        // search_close_btn is the appcompat SearchView's own clear button. Overriding its click
        // sets an empty query, which fires onQueryTextChange and resets the filter to show
        // everyone, and then drops keyboard focus.
        View btnClear = _searchView.findViewById(R.id.search_close_btn);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                _searchView.setQuery("", true);
                _searchView.clearFocus();
            }
        });
        _searchView.setOnQueryTextListener(_onFilterChangeListener);

        // The shared menu may or may not contain a done item, so the null check guards the call
        // that hides it.
        MenuItem doneMenuItem = menu.findItem(R.id.mnuDone);
        if (doneMenuItem != null)
            doneMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // The list view is the only subscriber this screen registers.
        return new SubscriptionInfo[]{_listDataView};
    }

    /**
     * Field initializer, so the listener already exists when onCreateOptionsMenu attaches it.
     */
    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Null text becomes an empty filter, and input is lower-cased, so "AnN" filters as
            // "ann". Returning false leaves the SearchView's default handling in place.
            _listDataView.filter(newText == null ? "" : newText.toLowerCase());
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Returning true marks the submit as handled, so the SearchView does not fire its
            // default search action.
            return true;
        }
    };

    /**
     * Callers pass the ids here. A null array is allowed and yields an empty list.
     */
    public static void startActivity(Context context, String[] assigneeIds)
    {
        Intent intent = new Intent(context, TaskAssigneeListActivity.class);
        intent.putExtra(ENCRYPTED_ID_LST, assigneeIds);
        context.startActivity(intent);
    }
}
