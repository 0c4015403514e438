/*
 * Lets the user pick coworkers from a list and hands the picked ids or emails back through an
 * RxJava Observable rather than an activity result. A static start method packs the options into
 * Intent extras, launches the activity at once and returns an Observable whose subscriber is kept
 * in a static field. _createView reads the extras back and builds a filtering adapter plus a data
 * view that loads the group's people. Multi-select reports its result when Done is tapped, and
 * single-select reports it as soon as a row is picked; either path emits once and completes the
 * stored subscriber. Because that subscriber is static, only the most recent subscription receives
 * a result.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Action3;

public class PeopleSelectionListActivity extends ProcessActivity {

    /**
     * Shared by every instance and overwritten on each subscription to an Observable from start.
     * It stays null until the caller subscribes, so a selection made before then emits nothing.
     */
    private static Subscriber<? super Collection<String>>    singletonSubscriber;
    /**
     * Intent extra keys; each one read in _createView must match the one written in start, and the
     * literal "$groupId" is likewise duplicated in both places.
     */
    private static final String EXCLUDED_IDS = "$EXCLUDED_IDS";
    private static final String PRESELECTED_IDS = "$PRESELECTED_IDS";
    private static final String INCLUDE_IDS = "$INCLUDE_IDS";
    private static final String SHOWHIDE_DONE_BTN = "$SHOWHIDE_DONE_BTN";
    private static final String SHOW_DONE = "$SHOW_DONE";
    private static final String SINGLE_SELECT = "$SINGLE_SELECT";
    private static final String EMAIL_RESULT = "$EMAIL_RESULT";

    private String                                                       _groupId;
    private Toolbar                                                      _toolbar;
    private View                                                         _viewEmptyState;
    private TextView                                                     _txtCount;
    private SearchView                                                   _searchView;
    private boolean                                                      _showDone;
    private Menu                                                         _menu;
    private MenuItem                                                     _btnDone;
    private String _loginUserId;
    private boolean _hasInclude;
    /**
     * Whitelist of people ids; when it is non-empty it replaces the exclusion rules in
     * isMatchedFilter.
     */
    private List<String> _includeIds;
    private PeopleSelectionListDataView                                  _listDataView;
    private PeopleListAdapter                                            _adapter;
    /**
     * Holds ids and emails alike, since isMatchedFilter checks both fields of each person against
     * this one set.
     */
    private HashSet<String>                                              _excludedIds;
    private boolean                                                      _isSingleSelect;
    private boolean 					 _isEmailResult;
    /**
     * When false, onPrepareOptionsMenu hides Done and selection changes never touch it; it
     * defaults to true when the extra is missing.
     */
    private boolean                                                      _changeVisibleOkBtn;
    private List<String> _preSelectedIdList = new ArrayList<>();

    /**
     * Single-select path, wired into each view holder: it emits a one-element list with the picked
     * person's id, completes the subscriber and closes the screen. It returns the id even when an
     * email result was requested.
     */
    private Action1<People> _selectPeopleAction = new Action1<People>() {
        @Override
        public void call(People people) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> selectedIdList = new ArrayList<String>();
                            selectedIdList.add(people.getId());

                        if (singletonSubscriber != null) {
                            singletonSubscriber.onNext(selectedIdList);
                            singletonSubscriber.onCompleted();
                        }

                        finish();
                    }
                });
        }
    };
    /**
     * Multi-select callback from the adapter, where itemModels is the current selection set, so
     * three checked rows show "3  Selected". Done stays visible when it is forced by _showDone or
     * when at least one row is selected.
     */
    private Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>> _onSelectionChange = new Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>>() {

        @Override
        public void call(Object based, PeopleUIModel people, HashSet<PeopleUIModel> itemModels) {
            // Single-select keeps the "Select Employee" label and finishes on the first pick, so
            // there is nothing to update here.
            if (_isSingleSelect) return;
            if (_changeVisibleOkBtn)
                _menu.findItem(R.id.mnuDone).setVisible(_showDone || _adapter.selectedItems.size() > 0);

            _txtCount.setText(String.valueOf(itemModels.size()) + "  Selected");
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        _createView(savedInstanceState);
    }

    private void _createView(Bundle savedInstanceState) {
        setContentView(R.layout.people_list_selection_activity);

        // Every extra is optional; missing arrays become empty collections below, so later lookups
        // need no null checks.
        String[] excludedIDs = getIntent().getStringArrayExtra(EXCLUDED_IDS);
        String[] preSelectedList = getIntent().getStringArrayExtra(PRESELECTED_IDS);
        ArrayList<String> includeIds = getIntent().getStringArrayListExtra(INCLUDE_IDS);

        _loginUserId = AuthenticationStore.getUserId();
        _showDone = getIntent().getBooleanExtra(SHOW_DONE, false);
        _groupId = getIntent().getStringExtra("$groupId");
        _isEmailResult = getIntent().getBooleanExtra(EMAIL_RESULT, false);
        _isSingleSelect = getIntent().getBooleanExtra(SINGLE_SELECT, false);
        _changeVisibleOkBtn = getIntent().getBooleanExtra(SHOWHIDE_DONE_BTN, true);
        // _hasInclude is decided before null is replaced, so an empty include list behaves the
        // same as no include list.
        _hasInclude = !CollectionHelper.isEmpty(includeIds);
        _includeIds = includeIds == null ? new ArrayList<String>() : includeIds;
        _excludedIds = excludedIDs != null ? CollectionHelper.toHashSet(excludedIDs) : new HashSet<String>();
        // Arrays.asList wraps the extra array in a fixed-size list, so adding to it or removing
        // from it throws.
        _preSelectedIdList = preSelectedList != null && preSelectedList.length > 0 ? Arrays.asList(preSelectedList) : new ArrayList<String>();
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _txtCount = (TextView) findViewById(R.id.txtTotal);
        if (_isSingleSelect) {
            _txtCount.setText("Select Employee");
        }

        // The second argument turns on multi-selection only when the screen is not in
        // single-select mode.
        _adapter = new PeopleListAdapter(_onSelectionChange, !_isSingleSelect) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {

                PeopleListViewHolder holder = new PeopleListViewHolder(LayoutInflater.from( parent.getContext() ).inflate( R.layout.group_recycler_item, parent, false  ), _loginUserId);
                // Only single-select rows get the pick action; in multi-select the adapter reports
                // changes through _onSelectionChange instead.
                if (_isSingleSelect) {
                    holder.setSelectPeopleAction(_selectPeopleAction);
                }
                return holder;
            }

            @Override
            protected boolean isMatchedFilter(PeopleUIModel currentItem, String filter) {
                // With an include list, only listed ids pass and exclusions are ignored. Otherwise
                // a person is hidden when either their id or their email is excluded. In both
                // cases the base text filter must also match; for example, excluded {"u1"} hides
                // u1 but keeps u2 when its text matches.
                return _hasInclude
                        ? _includeIds.contains(currentItem.people.getId()) && super.isMatchedFilter(currentItem, filter)
                        : (!_excludedIds.contains(currentItem.people.getId()) && !_excludedIds.contains(currentItem.people.email) && super.isMatchedFilter(currentItem, filter));
            }

        };

        LoadingIndicator loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        AutoHideKeyboardRecyclerView recyclerView = (AutoHideKeyboardRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setRootView(getPopupView());

        _viewEmptyState = findViewById(R.id.viewEmptyState);
        _viewEmptyState.setOnClickListener(_onEmptyViewClickListener);

        // Preselected ids go to the data view, which loads the group's people from the two UI
        // sources through PeopleHelper.
        _listDataView = new PeopleSelectionListDataView(_preSelectedIdList, loadingIndicator, recyclerView, _adapter) {

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return PeopleHelper.peoplesInGroup(_groupId, new PeopleUISource(), new GroupSocialUISource());
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> peopleUIModels) {
                // super runs first so the adapter receives the data; the code then swaps between
                // the empty-state view and the list.
                super.onDataChanged(peopleUIModels);
                _viewEmptyState.setVisibility(CollectionHelper.isEmpty(peopleUIModels) ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(CollectionHelper.isEmpty(peopleUIModels) ? View.GONE : View.VISIBLE);
            }
        };
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        // Same visibility rule as _onSelectionChange: Done shows when the screen forces it or when
        // at least one row is picked.
        if (_btnDone != null && _changeVisibleOkBtn) {
            _btnDone.setVisible(_showDone || _adapter.selectedItems.size() > 0);
        } else {
            _btnDone.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_listDataView};
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {

            // Up closes the screen without emitting, so the subscriber gets neither a value nor
            // completion.
            case android.R.id.home:
                finish();
                return true;

            case R.id.mnuDone:

                // finish only schedules the close, so the adapter's selection is still readable
                // when the result is built. Because this handler runs on the UI thread,
                // runOnUiThread executes the runnable right away.
                finish();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Emits the ids of the selected rows, or their emails when EMAIL_RESULT
                        // was set.
                        Collection<String> rs = item.getItemId() == R.id.home ? new ArrayList<String>(0) :
                                !_isEmailResult
                                        ? PeopleHelper.getPeopleIds(_adapter.selectedItems)
                                        : PeopleHelper.getPeopleEmails(_adapter.selectedItems);

                        if (singletonSubscriber != null) {
                            singletonSubscriber.onNext(rs);
                            singletonSubscriber.onCompleted();
                        }
                    }
                });
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.people_list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The query listener set below filters the list as the user types.
        _searchView = (SearchView) menu.findItem(R.id.mnuSearch).getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChangeListener);

        // Kept so onPrepareOptionsMenu and _onSelectionChange can toggle Done once the menu
        // exists.
        _btnDone = menu.findItem(R.id.mnuDone);
        _menu = menu;

        return true;
    }

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String searchText) {
            // The data view receives lowercased text, with null turned into an empty string.
            // Returning false leaves SearchView's default suggestion handling in place.
            _listDataView.filter(searchText == null ? "" : searchText.toLowerCase());
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so SearchView does not fire its default
            // search action; filtering already happens on each change.
            return true;
        }
    };

    private View.OnClickListener _onEmptyViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the empty state dismisses the keyboard left open by the search box.
            UIHelper.hideKeyboard(_viewEmptyState);
        }
    };

    /**
     * Overload with no group id, forwarded as null.
     */
    public static Observable<Collection<String>> start(Context context, String[] excludedIds, String[] preSelectedIds, boolean showHideDoneBtn) {
        return PeopleSelectionListActivity.start(context, null, excludedIds, preSelectedIds, showHideDoneBtn);
    }


    public static Observable<Collection<String>> start(Context context, String groupId, String[] excludedIds, String[] preSelectedIds, boolean showHideDoneBtn) {
        return PeopleSelectionListActivity.start(context, groupId, excludedIds, preSelectedIds, showHideDoneBtn, false);
    }

    /**
     * Multi-select with Done always visible, ids returned and no include list.
     */
    public static Observable<Collection<String>> startDone(Context context, String groupId, String[] excludedIds, String[] preSelectedIds) {
        return PeopleSelectionListActivity.start(context, groupId, excludedIds, preSelectedIds, null, true, false, false, true);
    }

    /**
     * Multi-select with no include list and showDone false, so Done appears only once something is
     * picked, and only when showHideDoneBtn is true.
     */
    public static Observable<Collection<String>> start(Context context, String groupId, String[] excludedIds, String[] preSelectedIds, boolean showHideDoneBtn, boolean isEmailResult) {
        return  PeopleSelectionListActivity.start(context, groupId, excludedIds, preSelectedIds, null, showHideDoneBtn, isEmailResult, false, false);
    }

    /**
     * The activity is launched right away, before anyone subscribes. The returned Observable only
     * records its subscriber, so a caller that never subscribes opens the screen but receives
     * nothing.
     */
    public static Observable<Collection<String>> start(Context context, String groupId, String[] excludedIds, String[] preSelectedIds, ArrayList<String> includeIds, boolean showHideDoneBtn, boolean isEmailResult, boolean isSingleSelect, boolean showDone) {
        final Intent intent = new Intent(context, PeopleSelectionListActivity.class);
        intent.putExtra(SHOW_DONE, showDone);
        intent.putExtra(EXCLUDED_IDS, excludedIds);
        intent.putExtra(SINGLE_SELECT, isSingleSelect);
        intent.putExtra(EMAIL_RESULT, isEmailResult);
        intent.putExtra(PRESELECTED_IDS, preSelectedIds);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(SHOWHIDE_DONE_BTN, showHideDoneBtn);
        intent.putStringArrayListExtra(INCLUDE_IDS, includeIds);
        context.startActivity(intent);

        return Observable.create(new Observable.OnSubscribe<Collection<String>>() {
            @Override
            public void call(Subscriber<? super Collection<String>> subscriber) {
            // Replaces any earlier subscriber, so a later subscription to this or another returned
            // Observable takes the result away from the earlier one.
            singletonSubscriber = subscriber;
            }
        });
    }
}
