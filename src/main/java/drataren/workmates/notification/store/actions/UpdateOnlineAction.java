/*
 * Action for the notification store that carries the ids of people who came online and who went
 * offline. When the action framework applies it, both collections are handed to the store state in
 * a single update.
 */
package drataren.workmates.notification.store.actions;

import java.util.Collection;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.notification.store.NotificationStore;

/**
 * Records who came online and who went offline (either may be null).
 */
public class UpdateOnlineAction extends ActionBase<NotificationStore.State> {
    private final Collection<String> _onlineIds;
    private final Collection<String> _offlineIds;

    public UpdateOnlineAction(Collection<String> onlineIds, Collection<String> offlineIds) {
        _onlineIds = onlineIds;
        _offlineIds = offlineIds;
    }

    @Override
    protected StoreBase<NotificationStore.State> getStore() {
        return StoreFactory.get(NotificationStore.class);
    }

    @Override
    protected void applyChange(NotificationStore.State state) {
        // Both collections are passed as given, nulls included; how a null is treated is left to
        // the state's updateNotifications.
        state.updateNotifications(_onlineIds, _offlineIds);
    }
}
