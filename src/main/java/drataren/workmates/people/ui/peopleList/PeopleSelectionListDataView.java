/*
 * Puts matching people into the adapter's selectedItems before the base class handles each data
 * change. Pending ids are removed as soon as their person arrives. A later emission therefore does
 * not re-select someone the user has since unselected, and ids that do not arrive stay pending.
 */
package drataren.workmates.people.ui.peopleList;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.LoadingIndicator;
import drataren.workmates.people.models.PeopleUIModel;

/**
 * A people picker list: the people whose ids were picked before start out selected, once each,
 * as they arrive. Subclasses give the people.
 */
public abstract class PeopleSelectionListDataView extends ListDataView<PeopleUIModel> {
    private final PeopleListAdapter _adapter;
    private final Set<String> _preSelectedIds = new HashSet<>();

    public PeopleSelectionListDataView(List<String> preSelectedIds, LoadingIndicator loadingIndicator, RecyclerView recyclerView, PeopleListAdapter adapter) {
        super(loadingIndicator, recyclerView, adapter);
        _adapter = adapter;
        // Copied into a set so duplicate ids collapse and later removals leave the caller's list
        // alone.
        if (preSelectedIds != null) _preSelectedIds.addAll(preSelectedIds);
    }

    @Override
    protected void onDataChanging(Collection<PeopleUIModel> data) {
        if (data != null && !_preSelectedIds.isEmpty()) {
            for (PeopleUIModel people : data) {
                if (_preSelectedIds.remove(people.getId())) _adapter.selectedItems.add(people);
            }
        }
        // The selection is filled before the base call, so it is already in place when the base
        // class receives the data.
        super.onDataChanging(data);
    }
}
