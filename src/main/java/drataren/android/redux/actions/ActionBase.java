package drataren.android.redux.actions;

import drataren.android.redux.stores.StoreBase;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * An action reaches its store through the store's Dispatcher. A synchronous action changes the
 * state in applyChange; the change is skipped once the action is cancelled by a rule.
 */
public abstract class ActionBase<S> {
    protected volatile boolean isCancel;

    public Subscription start() {
        StoreBase<S> store = getStore();
        if (store == null)
            return Subscriptions.unsubscribed();

        return store.dispatch(this);
    }

    public void cancel() {
        isCancel = true;
    }

    protected abstract StoreBase<S> getStore();

    protected void applyChange(S state) { }

    protected Observable<Action1<S>> executor() {
        return Observable.<Action1<S>>just(new Action1<S>() {
            @Override
            public void call(S state) {
                if (!isCancel)
                    applyChange(state);
            }
        });
    }
}
