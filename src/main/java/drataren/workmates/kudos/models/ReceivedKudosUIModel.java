/*
 * Pairs a received kudos with the person who gave it for one list row. People may be null when the
 * giver's id is not among the loaded people. Equality and hash go only by the kudos.
 */
package drataren.workmates.kudos.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

/**
 * A received kudos with the person who gave it.
 */
public class ReceivedKudosUIModel extends DetectableChangeEntity {
    public final ReceivedKudos kudos;
    public final People people;

    public ReceivedKudosUIModel(ReceivedKudos kudos, People people) {
        this.kudos = kudos;
        this.people = people;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ReceivedKudosUIModel && kudos.equals(((ReceivedKudosUIModel) obj).kudos);
    }

    @Override
    public int hashCode() {
        return kudos.hashCode();
    }
}
