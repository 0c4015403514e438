/*
 * Action that removes one person, by id, from the people map held in TempPeopleStore. The id is
 * captured at construction and handed to State.deletePeople when the action applies its change.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.store.TempPeopleStore;

/**
 * Removes a deleted employee from the people map.
 */
public class DeleteTempPeopleAction extends ActionBase<TempPeopleStore.State> {
    private final String _peopleId;

    public DeleteTempPeopleAction(String peopleId) {
        _peopleId = peopleId;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        state.deletePeople(_peopleId);
    }
}
