/*
 * Puts a thread item into ThreadStore state synchronously, without a server call. It first passes
 * the item's last message to InboxHelper.updateMessageInfo, as LoadThreadAction and
 * SyncThreadAction do. It then calls addItem with false, where LoadThreadAction passes true when
 * adding.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;

public class UpdateThreadAction extends ActionBase<ThreadStore.State> {
    private ThreadItem _item;

    //region Start
    public UpdateThreadAction(ThreadItem item) {
        super();

        _item = item;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        // The null check lets a null item reach addItem without failing at this point.
        InboxHelper.updateMessageInfo(_item != null ? _item.lastMessage : null);
        state.addItem(_item, false);
    }
    //endregion
}
