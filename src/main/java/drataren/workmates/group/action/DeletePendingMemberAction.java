/*
 * Removes one join request from a group's pending list in the group store, applied at once without
 * a network call.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.store.GroupStore;

/**
 * Drops a join request that has been approved or denied from the group's pending list.
 */
public class DeletePendingMemberAction extends ActionBase<GroupStore.State> {
    private final String _groupId;
    private final PendingMemberItem _item;

    public DeletePendingMemberAction(String groupId, PendingMemberItem item) {
        _groupId = groupId;
        _item = item;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        // PendingMemberItem equality goes by memberId, so the request of that same member is
        // removed even if this item is a different object.
        state.removePendingMember(_groupId, _item);
    }
}
