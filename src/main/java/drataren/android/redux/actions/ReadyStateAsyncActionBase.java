package drataren.android.redux.actions;

import drataren.android.redux.stores.StoreBase;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * An async action whose background work reads the model of its store's current state. The model
 * is taken through the store's change queue, so it is read when the store is ready; no work
 * (null) completes the action.
 */
public abstract class ReadyStateAsyncActionBase<S extends ReadyState<M>, M, R> extends AsyncActionBase<S, R> {

    @Override
    protected void onExecute(final Subscriber<? super Action1<S>> subscriber) {
        StoreBase<S> store = getStore();
        if (store == null) {
            super.onExecute(subscriber);
            return;
        }

        store.applyChange(new Action1<S>() {
            @Override
            public void call(S state) {
                final M model = state == null ? null : state.model();
                // Deferred, so the work starts on the action pool and not in the store's queue.
                onAsyncExecute(Observable.defer(new Func0<Observable<R>>() {
                    @Override
                    public Observable<R> call() {
                        Observable<R> executor = backgroundExecutor(model);
                        return executor == null ? Observable.<R>empty() : executor;
                    }
                }), subscriber);
            }
        });
    }

    @Override
    protected final Observable<R> backgroundExecutor() {
        return backgroundExecutor(null);
    }

    protected abstract Observable<R> backgroundExecutor(M model);
}
