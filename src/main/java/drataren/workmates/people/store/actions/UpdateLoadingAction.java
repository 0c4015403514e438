/*
 * Action that passes a fixed loading flag to PeopleStore's State.updateLoading. The value is
 * captured at construction, so each true or false needs its own action instance.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.store.PeopleStore;

/**
 * Sets the people store's loading flag.
 */
public class UpdateLoadingAction extends ActionBase<PeopleStore.State> {
    private final boolean _isLoading;

    public UpdateLoadingAction(boolean isLoading) {
        _isLoading = isLoading;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        state.updateLoading(_isLoading);
    }
}
