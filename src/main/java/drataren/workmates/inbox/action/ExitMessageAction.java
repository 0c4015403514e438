package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.store.MessageStore;

/**
 * Saves a left thread's history to its file and drops its context from the message store.
 */
public class ExitMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;

    //region Start
    public ExitMessageAction(int threadId) {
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

        if (context == null) return;

        state.saveHistory(context);
        state.removeMessageContext(context);
    }
    //endregion
}
