/*
 * Shows a read-only list of specific people, given by id, under a title chosen by the caller.
 * startActivity puts the ids and title into extras, and onCreateContentView reads them back and
 * sets up the toolbar. It then builds a ListDataView whose data source takes the first collection
 * PeopleUISource emits and keeps only the people whose ids were passed. That list view is the base
 * class's only subscriber, and Up simply finishes the activity.
 */
package drataren.workmates.people.ui.peopleList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.shared.ui.activity.ProcessActivity;

import rx.Observable;
import rx.functions.Func1;

public class KudosPeopleListActivity extends ProcessActivity {

    /**
     * Ids in the order they were passed; the displayed order follows this array.
     */
    private String[] _peopleIds;
    private String _title;
    private ListDataView<PeopleUIModel> _listDataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.people_list_activity);
        _title = getIntent().getStringExtra("$title");
        _peopleIds = getIntent().getStringArrayExtra("$peopleIds");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // No selection callback and single selection; each row holder receives the signed-in user
        // id at the moment it is created.
        PeopleListAdapter peopleListAdapter = new PeopleListAdapter(null, false) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
                return new PeopleListViewHolder(itemView, AuthenticationStore.getUserId());
            }
        };

        _listDataView = new ListDataView<PeopleUIModel>(null, recyclerView, peopleListAdapter) {
            PeopleUISource peopleUISource = new PeopleUISource();
            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                // first() takes only the initial emission, so the list is built once from that
                // snapshot and later emissions from the source are not shown.
                return peopleUISource.peoples()
                        .first()
                        .map(new Func1<Collection<PeopleUIModel>, Collection<PeopleUIModel>>() {
                            @Override
                            public Collection<PeopleUIModel> call(final Collection<PeopleUIModel> es) {
                                // The loop walks the requested ids rather than the source, so the
                                // output follows id order. For example, ids [b, a, x] against a
                                // source holding a and b yield [b, a], and x is dropped because no
                                // model matches. A repeated id adds the same model twice.
                                final List<PeopleUIModel> peoples = new ArrayList<>();
                                for (final String peopleId : _peopleIds) {
                                    // CollectionHelper.first serves as a lookup here, giving the
                                    // first model whose people id equals the requested id, or null
                                    // when none does.
                                    PeopleUIModel peopleUIModel = CollectionHelper.first(es, new Func1<PeopleUIModel, Boolean>() {
                                        @Override
                                        public Boolean call(PeopleUIModel human) {
                                            return peopleId.equals(human.people.getId());
                                        }
                                    });
                                    if(peopleUIModel != null){
                                        peoples.add(peopleUIModel);
                                    }
                                }
                                return peoples;
                            }
                        });
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_listDataView};
    }

    /**
     * Up finishes the activity directly; other items fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //region public methods
    public static void startActivity(Context context, String[] peopleIds) {
        // Convenience overload that supplies a fixed title; the text is a literal, not a string
        // resource.
        startActivity(context, peopleIds, "Kudos Received");
    }

    /**
     * The array is stored as a String[] extra under "$peopleIds" and must be non-null, because the
     * data source iterates it without a check.
     */
    public static void startActivity(Context context, String[] peopleIds, String title) {
        Intent intent = new Intent(context, KudosPeopleListActivity.class);
        intent.putExtra("$peopleIds", peopleIds);
        intent.putExtra("$title", title);
        context.startActivity(intent);
    }
    //endregion
}
