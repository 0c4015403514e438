/*
 * Groups final fields with flags for current and upcoming time off and the people who are out; the
 * collection is stored as given.
 */
package drataren.workmates.social.models;

import java.util.Collection;

import drataren.workmates.people.models.People;

public class PeopleOutModel {
    public final boolean hasTimeOff;
    public final boolean hasUpComing;
    public final Collection<People> peopleOuts;

    public PeopleOutModel(boolean hasTimeOff, boolean hasUpComing, Collection<People> peopleOuts) {
        this.hasTimeOff = hasTimeOff;
        this.hasUpComing = hasUpComing;
        this.peopleOuts = peopleOuts;
    }
}
