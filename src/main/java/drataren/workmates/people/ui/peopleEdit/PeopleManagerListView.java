/*
 * Supplies the manager picker's list with people eligible to be the logged-in user's manager.
 * Manager entries from PeopleManagerStore are joined with the temporary people map by id,
 * producing the People collection the adapter shows. Every joined emission increments _syncCount,
 * and the loading indicator stays up until a later emission arrives. After that, either the list
 * or the no-matches text is shown depending on whether any people came back.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleManager;
import drataren.workmates.people.store.PeopleManagerStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncEligibleManagerListAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class PeopleManagerListView extends ListDataView<People> {
    private PeopleManagerStore peopleManagerStore = StoreFactory.get(PeopleManagerStore.class);
    private TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);

    /**
     * Sent with the sync action so the eligible-manager list is fetched for this user.
     */
    private String _loginUserId;
    private View txtNoMatchesFound;
    private LoadingIndicator _indLoading;
    /**
     * Counts joined emissions; it is only written inside the combine function and read in
     * dataSourceChanged.
     */
    private int _syncCount = 0;

    public PeopleManagerListView(View rootView, DetectChangesRecyclerAdapter<People,PeopleManagerViewHolder> adapter, String loginUserId) {
        super((RecyclerView) rootView.findViewById(R.id.recyclerContentView), adapter);

        _loginUserId = loginUserId;

        RecyclerView.ItemDecoration itemDecoration = UIHelper.createItemDecoration(UIHelper.convertDpToPx(rootView, 4));
        recyclerView.addItemDecoration(itemDecoration);

        txtNoMatchesFound = rootView.findViewById(R.id.txtNoMatchesFound);

        _indLoading = (LoadingIndicator) rootView.findViewById(R.id.indLoading);
        // The indicator is shown before any data arrives and hidden only by dataSourceChanged.
        _indLoading.showIndicator();
    }

    @Override
    protected void onDataChanging(Collection<People> dataSource) {
        // Each new emission shows the indicator again before the base class handles the data.
        _indLoading.showIndicator();

        super.onDataChanging(dataSource);
    }

    @Override
    protected void onDataChanged(Collection<People> dataSource) {
        super.onDataChanged(dataSource);

        dataSourceChanged(!CollectionHelper.isEmpty(dataSource));
        onSyncComplete();
    }

    @Override
    protected ActionBase onSyncData() {
        return new SyncEligibleManagerListAction(_loginUserId);
    }

    @Override protected Observable<Collection<People>> createDataSource() {
        // Emits again whenever either the manager set or the people map changes, so the count
        // rises on both kinds of change.
        return Observable.combineLatest(peopleManagerStore.peopleManagers, peopleStore.obsTempPeople, new Func2<ImmutableSet<PeopleManager>, Map<String, People>, Collection<People>>() {
            @Override
            public Collection<People> call(ImmutableSet<PeopleManager> peopleManagers, Map<String, People> tempPeople) {
                Collection<People> datasource = new ArrayList<>();

                if (!peopleManagers.isEmpty()) {
                    for (PeopleManager manager : peopleManagers) {
                        // People are looked up by manager id in the temporary map, and the list
                        // follows the order of the manager set.
                        People people = tempPeople.get(manager.getId());
                        datasource.add(people);
                    }
                }

                // Incremented even when the manager set is empty, so an empty result still counts
                // toward the threshold.
                _syncCount ++;

                return datasource;
            }
        });
    }

    public void dataSourceChanged(boolean hasData) {
        // The first emission comes from cached data; wait for a later one before hiding the indicator
        if (_syncCount <= 1)
            return;

        _indLoading.hideIndicator();
        // From the second emission on, an empty result hides the list and shows the no-matches
        // text instead.
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        txtNoMatchesFound.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    private void onSyncComplete() {
    }
}
