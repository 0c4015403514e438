package drataren.workmates.people.models;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;

/**
 * A row of the upcoming leaves list: the leave, the person taking it and whether they are online.
 * Identity follows the leave.
 */
public class PeopleLeaveUIModel extends DetectableChangeEntity {
    public final PeopleLeave peopleLeave;
    public final People people;
    public final boolean isOnline;

    public PeopleLeaveUIModel(PeopleLeave peopleLeave, People people, boolean isOnline, Date lastChanged) {
        this.peopleLeave = peopleLeave;
        this.people = people;
        this.isOnline = isOnline;
        this.lastChanged = DateHelper.max(DateHelper.max(peopleLeave.lastChanged, people.lastChanged), lastChanged);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PeopleLeaveUIModel && peopleLeave.equals(((PeopleLeaveUIModel) obj).peopleLeave);
    }

    @Override
    public int hashCode() {
        return peopleLeave.hashCode();
    }
}
