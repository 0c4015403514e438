/*
 * Action that hands a person to PeopleStore's State.updatePeople, the non-forced update path;
 * AddPeopleAction uses forceUpdatePeople instead. The person is captured at construction and
 * applied when the action runs.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;

/**
 * Refreshes a person already held in the people store.
 */
public class UpdatePeopleAction extends ActionBase<PeopleStore.State> {
    private final People _people;

    public UpdatePeopleAction(People people) {
        _people = people;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        state.updatePeople(_people);
    }
}
