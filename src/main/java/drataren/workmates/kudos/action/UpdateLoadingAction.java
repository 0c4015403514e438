/*
 * A synchronous action that passes an employee id and a loading flag to state.updateLoading in
 * KudosStore.State, which it gets from StoreFactory.
 */
package drataren.workmates.kudos.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.store.KudosStore;

/**
 * Whether an employee's kudos list is loading.
 */
public class UpdateLoadingAction extends ActionBase<KudosStore.State> {
    private final String _employeeId;
    private final boolean _isLoading;

    public UpdateLoadingAction(String employeeId, boolean isLoading) {
        _employeeId = employeeId;
        _isLoading = isLoading;
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected void applyChange(KudosStore.State state) {
        // The id and flag are fixed at construction, so each change of the flag needs a new
        // action.
        state.updateLoading(_employeeId, _isLoading);
    }
}
