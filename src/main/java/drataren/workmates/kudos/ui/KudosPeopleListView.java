/*
 * Lists the people who can be picked for kudos. The list is limited to one group's members unless
 * the group is the company itself. It combines TempPeopleStore's people map with the group found
 * through GroupSocialUISource, and after each change it shows either the list or a no-matches
 * label.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class KudosPeopleListView extends ListDataView<People> {
    protected String groupId;
    protected TextView txtNoMatchesFound;

    /**
     * The store is fetched once, when the view is built, and used by every data source it creates.
     */
    protected TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);

    public KudosPeopleListView(View rootView, DetectChangesRecyclerAdapter<People, KudosPeopleViewHolder> adapter, String groupId) {
        super((RecyclerView) rootView.findViewById(R.id.recyclerContentView), adapter);
        this.groupId = groupId;
        // Row spacing is computed from 4 by UIHelper.convertDpToPx.
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(rootView, 4)));
        txtNoMatchesFound = rootView.findViewById(R.id.txtNoMatchesFound);
    }

    @Override
    protected void onDataChanging(Collection<People> newPeoples) {
        super.onDataChanging(newPeoples);
    }

    @Override
    protected void onDataChanged(Collection<People> newPeoples) {
        super.onDataChanged(newPeoples);

        // An empty collection hides the list and shows txtNoMatchesFound; a non-empty one does the
        // reverse.
        dataSourceChanged(!CollectionHelper.isEmpty(newPeoples));
    }

    @Override
    protected Observable<Collection<People>> createDataSource() {
        // For the company id, the group stream is a single null, which the combiner treats as no
        // filter. Any other id is looked up through checkInMyGroup.
        Observable<Group> groupObservable =
                StringHelper.equals(groupId, GroupHelper.getCompanyId()) ? Observable.just(null) :
                        new GroupSocialUISource().checkInMyGroup(groupId);
        return Observable.combineLatest(peopleStore.obsTempPeople, groupObservable,
                new Func2<Map<String, People>, Group, Collection<People>>() {
                    @Override
                    public Collection<People> call(Map<String, People> employees, Group group) {
                        // With no group, every person in the map is returned.
                        if (group == null)
                            return employees.values();
                        else {
                            Collection<People> peoples = new ArrayList<>();
                            // A group without a member list yields an empty result. Otherwise each
                            // map key is tested against the members. For example, keys a, b and c
                            // with members a and c keep only the people under a and c.
                            if (group.memberList != null) {
                                for (Map.Entry<String, People> item : employees.entrySet()) {
                                    if (GroupHelper.containInGroup(group.memberList, item.getKey())) {
                                        peoples.add(item.getValue());
                                    }
                                }
                            }
                            return peoples;
                        }
                    }
                });
    }

    public void dataSourceChanged(boolean isResult) {
        recyclerView.setVisibility(isResult ? View.VISIBLE : View.GONE);
        txtNoMatchesFound.setVisibility(isResult ? View.GONE : View.VISIBLE);
    }

    @Override
    protected ActionBase onSyncData() {
        // Returns null, so this view supplies no sync action of its own.
        return null;
    }
}
