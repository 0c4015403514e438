/*
 * Applies one message item to the messages held for a thread in MessageStore state, synchronously
 * and without a server call. The thread id and item are stored at construction. They are passed
 * unchanged to updateMessage when the action runs.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

public class UpdateMessageAction extends ActionBase<MessageStore.State> {
    private int _threadId;
    private MessageItem _item;

    //region Start
    public UpdateMessageAction(int threadId, MessageItem item) {
        super();

        _threadId = threadId;
        _item = item;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        state.updateMessage(_threadId, _item);
    }
    //endregion
}
