/*
 * Supplies the members list for GroupMembersActivity by combining the group, people and role
 * filter streams through MembersCombiner. After each new result it updates the activity's add
 * button, list visibility and empty state.
 */
package drataren.workmates.group.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

class MembersDataView extends ListDataView<PeopleUIModel> {
    GroupUISource groupUISource = new GroupUISource();
    PeopleUISource peopleUISource = new PeopleUISource();
    final GroupMembersActivity activity;
    boolean hasFilter;
    boolean showAdd;

    MembersDataView(GroupMembersActivity activity,RecyclerView recyclerView, DetectChangesRecyclerAdapter adapter) {
        super(recyclerView, adapter);
        this.activity = activity;
    }

    @Override
    protected Observable<Collection<PeopleUIModel>> createDataSource() {
        // combineLatest emits only after all three sources have emitted once, and then re-runs the
        // combiner whenever any of them changes.
        return Observable.combineLatest(
                groupUISource.group(activity._groupId),
                peopleUISource.peoples(), activity._obsFilter, new MembersCombiner(this));
    }

    @Override
    protected void onDataChanged(Collection<PeopleUIModel> group) {
        super.onDataChanged(group);

        // The empty-state view shows only when there are no rows and a search or role filter is
        // active. With no rows and no filter, both the list and the empty state are hidden.
        boolean hasData = !CollectionHelper.isEmpty(group);
        boolean hasSearch = !StringHelper.isEmpty(activity._currentFilter);

        // showAdd holds the value the combiner computed during this same emission.
        activity._headerView.showAdd(showAdd);
        activity._recyclerView.setVisibility(hasData?View.VISIBLE:View.GONE);
        activity._viewEmptyState.setVisibility(!hasData && (hasSearch || hasFilter)?View.VISIBLE: View.GONE);
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
