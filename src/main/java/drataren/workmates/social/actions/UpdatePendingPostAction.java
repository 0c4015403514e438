/*
 * A synchronous store action. applyChange passes the group id and item fixed at construction to
 * SocialStore's state, and updatePendingPost puts the item into that group's pending list.
 * DeletePendingPostAction removes items from the same list.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

/**
 * Adds or replaces a post in a feed's pending list.
 */
public class UpdatePendingPostAction extends ActionBase<SocialStore.State> {
    private final String _groupId;
    private final SocialItem _item;

    public UpdatePendingPostAction(String groupId, SocialItem item) {
        _groupId = groupId;
        _item = item;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        state.updatePendingPost(_groupId, _item);
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
