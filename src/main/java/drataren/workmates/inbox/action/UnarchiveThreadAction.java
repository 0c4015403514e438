package drataren.workmates.inbox.action;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Moves one thread back to the inbox. The local state is changed through the store, and the server
 * is told through InboxApp.
 */
public class UnarchiveThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable {
    private final int _threadId;

    //region Start
    public UnarchiveThreadAction(int threadId) {
        super();

        _threadId = threadId;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateArchive(_threadId, false);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                InboxApp.unarchiveThread(_threadId, new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean result) {
                        if (result != null && result) {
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
        // The server has it, so the thread no longer needs to be kept out of the archive locally.
        state.removeUnArchiveIds(_threadId);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
    //endregion
}
