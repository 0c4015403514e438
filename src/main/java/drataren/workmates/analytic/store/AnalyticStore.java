package drataren.workmates.analytic.store;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.shared.store.NetworkStore;

/**
 * Runs the analytic actions; it keeps no data of its own. Actions paused while offline run again
 * when the network comes back.
 */
public class AnalyticStore extends MemoryStore<AnalyticStore.State> implements NetworkStore {
    public AnalyticStore() {
        state = new State();
    }

    @Override
    public void onNetworkTurnOn() {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {
    }

    public class State {
    }
}
