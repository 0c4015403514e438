package drataren.workmates.analytic.store;

import drataren.android.redux.stores.MemoryStore;

/**
 * Runs the analytic actions; it keeps no data of its own.
 */
public class AnalyticStore extends MemoryStore<AnalyticStore.State> {
    public AnalyticStore() {
        state = new State();
    }

    public class State {
    }
}
