/*
 * Passes the group given at construction to the store's updateDiscoverGroup handler, synchronously
 * and without any network call.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;

public class UpdateDiscoverGroupAction extends ActionBase<GroupStore.State> {
    private Group _group;
    public UpdateDiscoverGroupAction(Group group){
        this._group = group;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        // A null group reaches the handler unchecked.
        state.updateDiscoverGroup(_group);
    }
}
