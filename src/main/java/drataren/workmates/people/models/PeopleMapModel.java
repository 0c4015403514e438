package drataren.workmates.people.models;

import java.util.Collection;
import java.util.List;

/**
 * Picked employee ids with the people they stand for, in the same order.
 */
public class PeopleMapModel {
    public final Collection<String> ids;
    public final List<People> list;

    public PeopleMapModel(Collection<String> ids, List<People> list) {
        this.ids = ids;
        this.list = list;
    }
}
