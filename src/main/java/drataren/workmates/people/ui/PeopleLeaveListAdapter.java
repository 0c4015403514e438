package drataren.workmates.people.ui;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleLeaveUIModel;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * Upcoming leaves, the earliest first (leave dates are "yyyy-MM-dd", so they sort as text), then
 * by name. Subclasses create the rows.
 */
public abstract class PeopleLeaveListAdapter extends DetectChangesRecyclerAdapter<PeopleLeaveUIModel, PeopleLeaveViewHolder> {
    @Override
    protected int onSort(PeopleLeaveUIModel lhs, PeopleLeaveUIModel rhs) {
        int result = StringHelper.compareToIgnoreCase(lhs.peopleLeave.leavingOn, rhs.peopleLeave.leavingOn);
        return result != 0 ? result : PeopleHelper.sortByFullNameASC(lhs.people, rhs.people);
    }
}
