/*
 * Screen for picking people to add to a group. The group id and the preselected member ids come
 * from the intent built by buildIntent. Both are handed, with a selectable adapter that sorts and
 * filters People, to GroupAddMembersListView, which is also the screen's only subscriber. The
 * search box filters the list, and the Done item is enabled only while something is selected. On
 * Done, the ids of the selected people go back to the caller in the result intent under
 * "selectedMembers".
 */
package drataren.workmates.group.ui;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashSet;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action3;

public class AddMembersActivity extends ProcessActivity {

    private String   _groupId;
    /**
     * Null when the intent has no "selectedMembers" extra; the menu setup checks for that.
     */
    private ArrayList<String> _selectedMembers;

    private GeneralRecyclerAdapter _adapter;
    private GroupAddMembersListView _listDataView;

    private MenuItem _searchMenuItem;

    private MenuItem _btnDone;
    private SearchView _searchView;

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // The filter text is lowercased, and a null query becomes "", which shows the
            // unfiltered list.
            _listDataView.filter(newText == null ? "" : newText.toLowerCase());
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning true marks the submit as handled, so SearchView takes no default action;
            // filtering happens only on text change.
            return true;
        }
    };

    private Action3<Object, People, HashSet<People>> _onSelectionChange = new Action3<Object, People, HashSet<People>>() {
        @Override
        public void call(Object o, People people, HashSet<People> selectedItems) {
            // Reads the adapter's own selectedItems: full alpha 255 with a selection, dimmed to
            // 130 with none, kept in step with the enabled state on the next line.
            _btnDone.getIcon().setAlpha(_adapter.selectedItems.size() > 0 ? 255 : 130);
            _btnDone.setEnabled(_adapter.selectedItems.size() > 0);
        }
    };

    private Delegate<Boolean> _handleSearchIcon = new Delegate<Boolean>() {
        @Override
        public void execute(Object sender, Boolean didVisible) {
            // The list view reports whether the search icon should be shown.
            _searchMenuItem.setVisible(didVisible);
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.add_group_members_activity);

        this._groupId = getIntent().getStringExtra("groupId");
        this._selectedMembers = getIntent().getStringArrayListExtra("selectedMembers");

        UIHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows are sorted by full name in ascending order, and the filter keeps only active users
        // who also match the text.
        _adapter = new GeneralRecyclerAdapter<People, AddMemberViewHolder>(_onSelectionChange, true) {
            @Override
            public AddMemberViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                final View peopleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
                return new AddMemberViewHolder(peopleView);
            }

            @Override
            protected int onSort(People item1, People item2) {
                return PeopleHelper.sortByFullNameASC(item1, item2);
            }

            @Override
            protected boolean isMatchedFilter(People item, String filterText) {
                return item.isActiveUser() && PeopleHelper.filterPeople(item, filterText);
            }
        };

        // The list view needs the adapter, group id and preselected ids, so it is built last.
        _listDataView = new GroupAddMembersListView(findViewById(R.id.addMemberContentView), _adapter, _groupId, _selectedMembers, _handleSearchIcon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.people_list_menu, menu);
        _searchMenuItem = menu.findItem(R.id.mnuSearch);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        _searchView = (SearchView) menu.findItem(R.id.mnuSearch).getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_member_hint));
        _searchView.setIconifiedByDefault(true);
        // Clearing with submit=true sends "" through onQueryTextChange and restores the full list;
        // clearFocus then takes focus off the search box.
        _searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _searchView.setQuery("", true);
                _searchView.clearFocus();
            }
        });
        _searchView.setOnQueryTextListener(_onFilterChangeListener);

        _btnDone = menu.findItem(R.id.mnuDone);
        // The first state comes from the preselected ids in the intent, before the adapter reports
        // any selection change.
        _btnDone.setEnabled(_selectedMembers != null && _selectedMembers.size() != 0);
        _btnDone.getIcon().setAlpha(_selectedMembers != null && _selectedMembers.size() != 0 ? 255 : 130);
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Returns the list view made in onCreateContentView, so that method must have run first.
        return new SubscriptionInfo[]{ _listDataView };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.mnuDone) {
            // The offline check applies only when a group id is present; with a null group id the
            // selection is returned even when offline.
            if (NetworkMessageHelper.isOffline() && _groupId != null) {
                NetworkMessageHelper.showOfflineMessage();
            } else {
                ArrayList<String> memberIds = new ArrayList<>();
                // The adapter holds its selection as plain Objects, so each one is cast back to
                // People to read its id.
                for (Object selected : _adapter.selectedItems) {
                    memberIds.add(((People) selected).getId());
                }

                Intent returnIntent = new Intent(this, AddMembersActivity.class);
                returnIntent.putStringArrayListExtra("selectedMembers", memberIds);
                setResult(Activity.RESULT_OK, returnIntent);

                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The extra keys here must match the ones read in onCreateContentView.
     */
    public static Intent buildIntent(Context context, String groupId, ArrayList<String> selectedMembers) {
        Intent intent = new Intent(context, AddMembersActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putStringArrayListExtra("selectedMembers", selectedMembers);
        return intent;
    }
}
