package drataren.workmates.invite.store;

import drataren.android.redux.stores.MemoryStore;

/**
 * The store of invitation actions; it keeps no data of its own.
 */
public class InviteStore extends MemoryStore<InviteStore.State> {
    public InviteStore() {
        state = new State();
    }

    public class State {
    }
}
