/*
 * Pairs a given kudos with the people resolved from its receiver ids for one list row. Equality
 * and hash go only by the kudos, so a row keeps its identity when its receiver list changes.
 */
package drataren.workmates.kudos.models;

import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

/**
 * A given kudos with the people who received it.
 */
public class GivenKudosUIModel extends DetectableChangeEntity {
    public final GivenKudos kudos;
    public final List<People> list;

    public GivenKudosUIModel(GivenKudos kudos, List<People> list) {
        this.kudos = kudos;
        this.list = list;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GivenKudosUIModel && kudos.equals(((GivenKudosUIModel) obj).kudos);
    }

    @Override
    public int hashCode() {
        return kudos.hashCode();
    }
}
