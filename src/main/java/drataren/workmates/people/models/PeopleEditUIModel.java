/*
 * Holds two separate PeopleHelper.clone results of the same person, people and originalPeople,
 * each from its own call.
 */
package drataren.workmates.people.models;

import drataren.workmates.people.business.PeopleHelper;

public class PeopleEditUIModel {
    public People people;
    public People originalPeople;

    public PeopleEditUIModel(People people) {
        this.people = PeopleHelper.clone(people);
        this.originalPeople = PeopleHelper.clone(people);
    }
}
