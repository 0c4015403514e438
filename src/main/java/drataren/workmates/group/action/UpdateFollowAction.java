/*
 * Stamps a group with the current time and hands it to the store's updateMyGroup handler, without
 * any network request.
 */
package drataren.workmates.group.action;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;

public class UpdateFollowAction extends ActionBase<GroupStore.State> {
    private Group _group;
    public UpdateFollowAction(Group group){
        this._group = group;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        // The null check guards only the timestamp; a null group still reaches updateMyGroup.
        if (_group != null) {
            // The time is set on the Group object itself, so every other holder of that reference
            // sees the new value.
            _group.lastChanged = new Date();
        }
        state.updateMyGroup(_group);
    }
}
