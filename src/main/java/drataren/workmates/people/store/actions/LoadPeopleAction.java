package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;

/**
 * Puts a loaded person (e.g. a fetched profile or the signed-in user) into the people map.
 */
public class LoadPeopleAction extends ActionBase<TempPeopleStore.State> {
    private final People _people;

    public LoadPeopleAction(People people) {
        _people = people;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        state.updateCurrentPeople(_people);
    }
}
