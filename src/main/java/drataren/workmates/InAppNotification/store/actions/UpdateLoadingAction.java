/*
 * A synchronous store action that sets the notification store's loading flag. The sync actions
 * post it with true before a request and with false after success or failure.
 */
package drataren.workmates.InAppNotification.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;

public class UpdateLoadingAction extends ActionBase<InAppNotificationStore.State> {
    /**
     * Value written into the state when the action is applied.
     */
    private boolean _isLoading;
    public UpdateLoadingAction(boolean isLoading) {
        _isLoading = isLoading;
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }

    @Override
    protected void applyChange(InAppNotificationStore.State state) {
        // Runs against the state of the store returned by getStore.
        state.updateLoading(_isLoading);
    }
}
