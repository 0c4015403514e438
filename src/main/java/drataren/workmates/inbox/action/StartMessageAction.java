/*
 * Registers a MessageContext for a thread in MessageStore state, synchronously. An existing
 * context for the thread is resumed and reused; otherwise a new one is created. In both cases the
 * context is handed to addMessageContext, which InviteThreadAction and RenameThreadAction depend
 * on to send messages.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.store.MessageStore;

public class StartMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;

    //region Start
    public StartMessageAction(int threadId) {
        super();

        _threadId = threadId;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        MessageContext context = state.getContextByThreadId(_threadId);

        if (context == null){
            context = new MessageContext(_threadId);
        }
        else {
            // The existing context is resumed and then re-added below rather than replaced.
            context.resume();
        }

        state.addMessageContext(context);
    }
    //endregion
}
