/*
 * Shows people from the shared people stream, optionally narrowed to the ids given at
 * construction. onSyncData requests the full people list sync whatever the ids. createDataSource
 * then filters each emitted collection on its way to the list.
 */
package drataren.workmates.people.ui.peopleList;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncPeopleListAction;

import rx.Observable;

/**
 * The people of a given id list (all people when the list is null).
 */
public class PeopleListView extends ListDataView<PeopleUIModel> {
    private final List<String> _employeeIds;
    private final PeopleUISource _peopleUISource = new PeopleUISource();

    public PeopleListView(List<String> employeeIds, LoadingIndicator loadingIndicator, RecyclerView recyclerView, PeopleListAdapter adapter) {
        super(loadingIndicator, recyclerView, adapter);
        _employeeIds = employeeIds;
    }

    @Override
    protected ActionBase onSyncData() {
        return new SyncPeopleListAction();
    }

    @Override
    protected Observable<Collection<PeopleUIModel>> createDataSource() {
        return _peopleUISource.peoples().map(peoples -> {
            // A null id list passes every emission through as it is, while an empty list yields an
            // empty result.
            if (_employeeIds == null) return peoples;

            Collection<PeopleUIModel> result = new ArrayList<>();
            // Order follows the emitted collection, not the id list. List.contains scans linearly
            // for each person, and ids absent from the emission simply produce no row.
            for (PeopleUIModel people : peoples) {
                if (_employeeIds.contains(people.getId())) result.add(people);
            }
            return result;
        });
    }
}
