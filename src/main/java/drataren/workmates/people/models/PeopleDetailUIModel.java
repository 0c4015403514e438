/*
 * Adds a favorite flag to the people list item and passes null as the extra date to the base
 * constructor.
 */
package drataren.workmates.people.models;

public class PeopleDetailUIModel extends PeopleUIModel {
    public boolean isFavorite;

    public PeopleDetailUIModel(People people, boolean isOnline, boolean isFavorite, boolean hasTimeOff) {
        super(people, isOnline, null, hasTimeOff);

        this.isFavorite = isFavorite;
    }

    public boolean getFavorite() {
        return isFavorite;
    }
}
