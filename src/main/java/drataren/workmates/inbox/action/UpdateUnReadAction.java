package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.store.ThreadStore;

/**
 * Sets the total number of unread threads that the inbox badge shows.
 */
public class UpdateUnReadAction extends ActionBase<ThreadStore.State> {
    private final int _totalUnread;

    //region Start
    public UpdateUnReadAction(int totalUnread) {
        super();

        _totalUnread = totalUnread;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateUnreadCount(_totalUnread);
    }
    //endregion
}
