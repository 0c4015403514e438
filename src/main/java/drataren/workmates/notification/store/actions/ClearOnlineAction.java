/*
 * Action for the notification store with no input of its own: when the action framework applies
 * it, the store state's clearNotifications runs once against that store.
 */
package drataren.workmates.notification.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.notification.store.NotificationStore;

/**
 * Marks everyone offline, as when the device loses its network.
 */
public class ClearOnlineAction extends ActionBase<NotificationStore.State> {
    @Override
    protected StoreBase<NotificationStore.State> getStore() {
        return StoreFactory.get(NotificationStore.class);
    }

    @Override
    protected void applyChange(NotificationStore.State state) {
        state.clearNotifications();
    }
}
