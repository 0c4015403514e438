package drataren.workmates.group.ui;

import java.util.HashSet;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;

import rx.functions.Action3;

/**
 * People of a group sorted by full name and filtered by the search text; subclasses create the
 * rows.
 */
public abstract class GroupMemberListAdapter extends GeneralRecyclerAdapter<People, GroupMemberViewHolder> {

    public GroupMemberListAdapter(Action3<Object, People, HashSet<People>> onSelectionChanged, boolean selectionMode) {
        super(onSelectionChanged, selectionMode);
    }

    @Override
    protected int onSort(People lhs, People rhs) {
        return PeopleHelper.sortByFullNameASC(lhs, rhs);
    }

    @Override
    protected boolean isMatchedFilter(People people, String filter) {
        return PeopleHelper.filterPeople(people, filter);
    }
}
