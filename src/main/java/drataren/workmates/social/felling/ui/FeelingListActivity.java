/*
 * Lets the user pick a feeling from a searchable list, with an optional preselected one shown in a
 * banner. A ListDataView drives the list: onSyncData dispatches GetFeelingAction with the
 * feeling_images resource array, and createDataSource turns each FeelingStore set into a list.
 * onDataChanged then shows the banner for the preselected id. The pick goes back through the
 * static subscriber captured by start(): a tapped item sends its name and the home button sends
 * the current selection. Back instead sets an activity result. Search text is lowercased and
 * passed to the list filter.
 */
package drataren.workmates.social.felling.ui;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Iterator;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.felling.store.FeelingStore;
import drataren.workmates.social.felling.store.GetFeelingAction;
import drataren.workmates.social.models.Feeling;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class FeelingListActivity extends ProcessActivity {
    /**
     * Result-intent key used only by onBackPressed.
     */
    public static final String SELECTED_FEELING = "selected_feeling";
    private ListDataView<Feeling> _listDataView;
    private FeelingListAdapter _adapter;
    private ImageView _imgMain;
    private TextView _txtMain;
    private LinearLayout _selectedFeelingLayout;
    private SearchView _searchView;
    /**
     * Id from the "Feeling" extra, matched against Feeling ids in onDataChanged; the close button
     * sets it to null.
     */
    private String _selectedFeeling;
    private TextView _closeButton;
    /**
     * Static, so it is shared by every instance and outlives the activity. It is assigned only
     * when the Observable from start is subscribed, and a later subscriber replaces an earlier
     * one. startActivity clears it, so no earlier caller receives this screen's pick.
     */
    private static Subscriber<? super String> singletonSubscriber;

    public static void startActivity(Context context, String selectedFeeling) {
        singletonSubscriber = null;
        Intent intent = new Intent(context, FeelingListActivity.class);
        // An empty or null selection adds no extra, so the screen opens with nothing preselected.
        if (!StringHelper.isEmpty(selectedFeeling)) {
            intent.putExtra("Feeling", selectedFeeling);
        }

        context.startActivity(intent);
    }

    /**
     * The activity launches before anyone subscribes, and the subscriber is stored only on
     * subscription. A pick made before the caller subscribes is not delivered. Nothing in this
     * class calls onCompleted or onError on it.
     */
    public static Observable<String> start(Context context, String selectedFeeling) {
        Intent intent = new Intent(context, FeelingListActivity.class);
        if (!StringHelper.isEmpty(selectedFeeling)) {
            intent.putExtra("Feeling", selectedFeeling);
        }

        context.startActivity(intent);

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                singletonSubscriber = subscriber;
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.feeling_list_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Feeling");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _selectedFeeling = this.getIntent().getStringExtra("Feeling");
        _selectedFeelingLayout = (LinearLayout) findViewById(R.id.selected_feeling);
        _txtMain = (TextView) findViewById(R.id.txtMain);
        _imgMain = (ImageView) findViewById(R.id.imgMain);
        _closeButton = (TextView) findViewById(R.id.close_button);
        _closeButton.setOnClickListener(_clearBtnListener);
        // Subclassed so each holder gets a click delegate that reports to the static subscriber;
        // the base adapter's holders have none.
        _adapter = new FeelingListAdapter() {
            @Override
            public FeelingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(FeelingListActivity.this);
                View view = inflater.inflate(R.layout.feeling_list_item, parent, false);
                FeelingListViewHolder holder = new FeelingListViewHolder(view);
                holder.setOnItemClickListener(new Delegate<Feeling>() {
                    @Override
                    public void execute(Object view, Feeling model) {
                        // A tap on an unbound holder is ignored; otherwise the feeling's name is
                        // emitted and the screen closes.
                        if (model == null) return;
                        if (singletonSubscriber != null)
                            singletonSubscriber.onNext(model.getFeelingName());
                        finish();
                    }
                });
                return holder;
            }

        };

        _listDataView = new ListDataView<Feeling>((RecyclerView) this.findViewById(R.id.recyclerFeelingView), _adapter) {
            private FeelingStore _feelingStore = StoreFactory.get(FeelingStore.class);

            // The action receives the resource array of feeling images, read fresh on each sync.
            protected ActionBase onSyncData() {
                String[] feelingImages = FeelingListActivity.this.getResources().getStringArray(R.array.feeling_images);
                return new GetFeelingAction(feelingImages);
            }

            protected Observable<Collection<Feeling>> createDataSource() {
                return _feelingStore.feelings.map(new Func1<ImmutableSet<Feeling>, Collection<Feeling>>() {
                    public Collection<Feeling> call(ImmutableSet<Feeling> feelings) {
                        return feelings.toList();
                    }
                });
            }

            protected void onDataChanged(Collection<Feeling> data) {
                Feeling selectedFeeling = null;
                if (!StringHelper.isEmpty(_selectedFeeling)) {
                    Iterator feeling = data.iterator();

                    // There is no break, so if several ids match case-insensitively, the last one
                    // wins.
                    while (feeling.hasNext()) {
                        Feeling feeling1 = (Feeling) feeling.next();
                        if (StringHelper.equalsIgnoreCase(_selectedFeeling, feeling1.getId())) {
                            selectedFeeling = feeling1;
                        }
                    }
                }

                // This only ever shows the banner; hiding it is left to the close button.
                if (selectedFeeling != null) {
                    _selectedFeelingLayout.setVisibility(View.VISIBLE);
                    _txtMain.setText(selectedFeeling.getFeelingName());
                    _imgMain.setImageDrawable(SocialItemUIHelper.getImageDrawable(FeelingListActivity.this, selectedFeeling.getImg()));
                }

                super.onDataChanged(data);
            }
        };

    }

    protected SubscriptionInfo[] setupSubscribers() {
        // The list view is the only subscription this screen registers.
        return new SubscriptionInfo[]{_listDataView};
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_feeling_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView) searchItem.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        _searchView.setQueryHint("Search");
        // Integer.MAX_VALUE lets the expanded search field take the toolbar's full width.
        _searchView.setMaxWidth(Integer.MAX_VALUE);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Emits _selectedFeeling, which is null if nothing was preselected or the close button
            // cleared it.
            if (singletonSubscriber != null)
                singletonSubscriber.onNext(_selectedFeeling);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener _clearBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            // After clearing, home and back both report null as the selection.
            _selectedFeeling = null;
            _selectedFeelingLayout.setVisibility(View.GONE);
        }
    };

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            // Lowercased because isMatchedFilter lowercases names before its substring test:
            // "HaPPy" becomes "happy" and matches "Happy".
            String query = newText == null ? "" : newText.toLowerCase();
            _listDataView.filter(query);
            // Returning false leaves SearchView's default handling of text changes in place.
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so SearchView takes no default action on
            // it.
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Back reports through the result intent rather than the static subscriber, and does not
        // call super.onBackPressed.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(SELECTED_FEELING, _selectedFeeling);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
