/*
 * Fills a recycler list with every non-null person in the temporary people store. People whose ids
 * were passed in are also added to the adapter's selection. The store's people map is turned into
 * a list each time it emits. After each change, the caller's delegate is told whether the list
 * holds anyone. onSyncData returns null, so this view supplies no sync action.
 */
package drataren.workmates.group.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * The people that can be added to a group, with the given ids already selected. The search icon is
 * shown only while there is someone to search.
 */
public class GroupAddMembersListView extends ListDataView<People> {
    /**
     * Ids to pre-select. When this is null, nobody is pre-selected.
     */
    private final List<String> _selectedMembers;
    /**
     * Told after each data change. It may be null.
     */
    private final Delegate<Boolean> _onHasData;
    /**
     * The same adapter that is passed to super, kept with its item type so that selectedItems can
     * be reached.
     */
    private final GeneralRecyclerAdapter<People, ?> _peopleAdapter;

    public GroupAddMembersListView(View contentView, GeneralRecyclerAdapter adapter, String groupId,
                                   List<String> selectedMembers, Delegate<Boolean> onHasData) {
        super(_recyclerView(contentView), adapter);
        _peopleAdapter = adapter;
        _selectedMembers = selectedMembers;
        _onHasData = onHasData;
    }

    /**
     * The content view may be the RecyclerView itself, or a layout that holds one under the id
     * recyclerView.
     */
    private static RecyclerView _recyclerView(View contentView) {
        return contentView instanceof RecyclerView ? (RecyclerView) contentView
                : (RecyclerView) contentView.findViewById(R.id.recyclerView);
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }

    @Override
    protected Observable<Collection<People>> createDataSource() {
        // Runs again on every emission of obsTempPeople. The list follows the iteration order of
        // the map's values.
        return StoreFactory.get(TempPeopleStore.class).obsTempPeople.map(new Func1<Map<String, People>, Collection<People>>() {
            @Override
            public Collection<People> call(Map<String, People> peopleMap) {
                List<People> people = new ArrayList<>();
                // A null map gives an empty list instead of an error.
                if (peopleMap == null) return people;

                for (People item : peopleMap.values()) {
                    // Null entries in the map are skipped and are never selected.
                    if (item == null) continue;
                    people.add(item);
                    // The ids handed in start out selected.
                    if (_selectedMembers != null && _selectedMembers.contains(item.getId()))
                        _peopleAdapter.selectedItems.add(item);
                }
                return people;
            }
        });
    }

    @Override
    protected void onDataChanged(Collection<People> data) {
        super.onDataChanged(data);
        // The delegate gets true when the new data has at least one person and false otherwise. A
        // null delegate is skipped.
        if (_onHasData != null) _onHasData.execute(this, !CollectionHelper.isEmpty(data));
    }
}
