package drataren.android.redux.stores;

import java.util.Date;

import rx.functions.Action0;

/**
 * A store that keeps its state in memory only; it is ready at once.
 */
public abstract class MemoryStore<S> extends StoreBase<S> {
    @Override
    protected void initState(Action0 onReady) {
        onReady.call();
    }

    @Override
    protected void onSaveState() { }

    @Override
    protected boolean hasChanged(Date lastChanged) {
        return false;
    }
}
