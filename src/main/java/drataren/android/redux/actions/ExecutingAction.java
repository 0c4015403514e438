/*
 * Wraps an action while a dispatcher tracks it, adding an id, the ids it waits for and a flag that
 * others wait for it. Unsubscribing its subscription calls the action's cancel. Ids come from one
 * counter shared by all instances. The subscription is transient and is rebuilt after
 * deserialization, so a restored item can still be cancelled.
 */
package drataren.android.redux.actions;

import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * A dispatched action while its Dispatcher holds it. Unsubscribing it cancels the action.
 * previousIds are the ids it waits for; hasNextIds tells that other items wait for this one.
 */
public class ExecutingAction implements Serializable {
    /**
     * Starts at the current time in milliseconds. Each generateId takes the next value, e.g. a
     * seed of 1000 gives 1001, then 1002.
     */
    private static final AtomicLong _nextId = new AtomicLong(System.currentTimeMillis());

    public final ActionBase action;
    public long id;
    public HashSet<Long> previousIds;
    public boolean hasNextIds;
    public transient Subscription subscription;

    public ExecutingAction(ActionBase action) {
        this.action = action;
        this.subscription = _createSubscription(action);
    }

    public void generateId() {
        // The constructor does not set the id; it stays 0 until this is called.
        id = _nextId.incrementAndGet();
    }

    /**
     * previousIds is a set, so adding the same id twice keeps one entry.
     */
    public void addPreviousId(long previousId) {
        if (previousIds == null)
            previousIds = new HashSet<>();
        previousIds.add(previousId);
    }

    @SuppressWarnings("unchecked")
    public Observable<Action1> execute() {
        // Returns the action's executor with its type parameters erased, so callers can handle
        // items of any state type alike.
        return (Observable<Action1>) action.executor();
    }

    private static Subscription _createSubscription(final ActionBase action) {
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                action.cancel();
            }
        });
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        subscription = _createSubscription(action);
    }
}
