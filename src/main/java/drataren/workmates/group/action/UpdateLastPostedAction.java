/*
 * Records in the group store that the user has just posted in a group, applied at once without a
 * network call.
 */
package drataren.workmates.group.action;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.store.GroupStore;

/**
 * Marks that the user has just posted in the group.
 */
public class UpdateLastPostedAction extends ActionBase<GroupStore.State> {
    private final String _groupId;

    public UpdateLastPostedAction(String groupId) {
        _groupId = groupId;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        // The time is the device clock when the action is applied, not when the post reached the
        // server.
        state.updateLastPostedOn(_groupId, new Date());
    }
}
