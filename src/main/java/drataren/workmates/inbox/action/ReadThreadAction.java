/*
 * Marks a thread as read on the server through InboxApp.readThread and retries on failure. No
 * local state changes, so the work is the remote call alone. Retries use a delay of 5000 and stop
 * after a fixed count.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class ReadThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> {
    private final int _threadId;

    //region Start
    public ReadThreadAction(int threadId) {
        super();

        _threadId = threadId;

        // Sets the base class's retry delay to 5000 for this action.
        sleepForNextRetry = 5000;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                InboxApp.readThread(_threadId, new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean result) {
                        // readThread reports false on failure, so the result is unboxed directly.
                        if (result) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Boolean response) {

    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCounter) {
        // Retries while the counter is below 5 and then completes, whatever the error is; counters
        // 0 through 4 retry and 5 stops.
        return retryCounter < 5
                ? ErrorDecision.RETRY
                : ErrorDecision.COMPLETE;
    }
    //endregion
}
