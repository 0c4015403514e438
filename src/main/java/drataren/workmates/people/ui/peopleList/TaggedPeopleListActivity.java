/*
 * Shows a read-only list of the people whose ids were passed in when the activity was started.
 * startActivity puts the id array into the Intent, and onCreateContentView reads it back. It then
 * builds an adapter without selection and a list data view whose source takes one snapshot of all
 * people and keeps those matching the ids, in the order the ids were given. The data view is
 * handed to the base activity through setupSubscribers.
 */
package drataren.workmates.people.ui.peopleList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class TaggedPeopleListActivity extends ProcessActivity {

    /**
     * Key for the id array, written in startActivity and read in onCreateContentView.
     */
    private static final String ENCRYPTED_ID_LST = "$ids";
    private ListDataView<PeopleUIModel> _listDataView;
    private String[] _tagIds;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.people_list_activity);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Tagged Coworkers");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _tagIds = getIntent().getStringArrayExtra(ENCRYPTED_ID_LST);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // A null callback and a false flag give rows that cannot be selected.
        final PeopleListAdapter adapter = new PeopleListAdapter(null, false) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                return new PeopleListViewHolder(LayoutInflater.from( parent.getContext() ).inflate(R.layout.group_recycler_item, parent, false  ), AuthenticationStore.getUserId());
            }

            @Override
            protected int onSort(PeopleUIModel left, PeopleUIModel right) {
                return 0;
            }
        };

        _listDataView = new ListDataView<PeopleUIModel>(null, recyclerView, adapter) {

            PeopleUISource peopleUISource = new PeopleUISource();
            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                // first() takes only the first emission, so later changes in the people store do
                // not refresh this list.
                return peopleUISource.peoples()
                        .first()
                        .map(new Func1<Collection<PeopleUIModel>, Collection<PeopleUIModel>>() {
                            @Override
                            public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peopleUIModels) {
                                List<PeopleUIModel> rs = new ArrayList<PeopleUIModel>();
                                // Ids are looked up one at a time, so the result order follows
                                // _tagIds, unknown ids are skipped, and a repeated id yields the
                                // same person twice.
                                for (final String tagId : _tagIds) {
                                    PeopleUIModel peopleFound = CollectionHelper.first(peopleUIModels, new Func1<PeopleUIModel, Boolean>() {
                                        @Override
                                        public Boolean call(PeopleUIModel peopleUIModel) {
                                            return tagId.equals(peopleUIModel.people.getId());
                                        }
                                    });

                                    if (peopleFound != null )
                                        rs.add(peopleFound);
                                }

                                if (!CollectionHelper.isEmpty(rs)) 
                                    rs.remove(0);
                                

                                return rs;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Entry point for other screens; tagIds are people ids matched against each person's getId().
     */
    public static void startActivity(Context context, String[] tagIds) {
        final Intent intent = new Intent(context, TaggedPeopleListActivity.class);
        intent.putExtra(ENCRYPTED_ID_LST, tagIds);
        context.startActivity(intent);
    }
}
