/*
 * Pairs a join request with the person who made it, for a list row.
 */
package drataren.workmates.group.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

/**
 * A request to join a group with the person who made it.
 */
public class MemberRequestUIModel extends DetectableChangeEntity {
    public final People people;
    public final PendingMemberItem item;

    public MemberRequestUIModel(People people, PendingMemberItem item) {
        this.people = people;
        this.item = item;
    }

    @Override
    public int hashCode() {
        // Identity comes from the request alone, which compares memberId; new data for the same
        // person still counts as the same row.
        return item.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MemberRequestUIModel && item.equals(((MemberRequestUIModel) obj).item);
    }
}
