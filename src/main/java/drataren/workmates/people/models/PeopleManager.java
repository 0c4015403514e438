package drataren.workmates.people.models;

import drataren.workmates.shared.model.EntityBase;

/**
 * An employee who may be chosen as a manager, by employee id.
 */
public class PeopleManager extends EntityBase<String> {
    public String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
