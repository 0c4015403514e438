/*
 * Action that puts one person into the PeopleStore (looked up from the store factory) through
 * forceUpdatePeople. The person is held as given until the action applies its change.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;

/**
 * Adds a person to the people store, or replaces it.
 */
public class AddPeopleAction extends ActionBase<PeopleStore.State> {
    private final People _people;

    public AddPeopleAction(People people) {
        _people = people;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        state.forceUpdatePeople(_people);
    }
}
