package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.store.MessageStore;

/**
 * After the chat socket (re)connects, every open thread re-sends the message it was sending.
 */
public class RestartMessageAction extends ActionBase<MessageStore.State> {

    //region Standard Methods
    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        for (MessageContext context : state.getAllContext()) {
            context.restart();
        }
    }
    //endregion
}
