/*
 * Sets the loading flag in ThreadStore state synchronously. SyncThreadAction starts it with true
 * when a fetch is built, and with false when the response or an error arrives, so a view reading
 * the flag follows each sync.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.store.ThreadStore;

public class UpdateLoadingAction extends ActionBase<ThreadStore.State> {
    private boolean _isLoading;

    //region Start
    public UpdateLoadingAction(boolean isLoading) {
        super();

        _isLoading = isLoading;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateLoading(_isLoading);
    }
    //endregion
}
