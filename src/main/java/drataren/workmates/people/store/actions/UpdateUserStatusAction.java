package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;

/**
 * Publishes a person whose account status an admin just changed, in the people map and the people
 * store.
 */
public class UpdateUserStatusAction extends ActionBase<TempPeopleStore.State> {
    private final People _people;

    public UpdateUserStatusAction(People people) {
        _people = people;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        state.updateCurrentPeople(_people);
        new UpdatePeopleAction(_people).start();
    }
}
