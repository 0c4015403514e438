/*
 * Mutes or unmutes one thread. applyChange sets the flag in the thread store, and
 * backgroundExecutor turns InboxApp's callback call into an Observable. Only a true reply counts
 * as success; anything else makes the action pause.
 */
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
 * Mutes or unmutes one thread: the local state changes at once, then the server is told through
 * InboxApp.
 */
public class MuteThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable {
    private final int _threadId;
    private final boolean _isMute;

    //region Start
    public MuteThreadAction(int threadId, boolean isMute) {
        super();

        _threadId = threadId;
        _isMute = isMute;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateMute(_threadId, _isMute);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // Nothing is sent until someone subscribes, and each subscription calls InboxApp once.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                Action1<Boolean> callback = new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean result) {
                        // Only a true result succeeds. A false or null result becomes an error,
                        // which onError turns into PAUSE.
                        if (result != null && result) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else {
                            // The error is a bare Throwable with no message, so the cause is not
                            // passed on.
                            subscriber.onError(new Throwable());
                        }
                    }
                };

                // _isMute picks between the mute and unmute calls; both share the same callback.
                if (_isMute) {
                    InboxApp.muteThread(_threadId, callback);
                } else {
                    InboxApp.unmuteThread(_threadId, callback);
                }
            }
        });
    }

    /**
     * Nothing is left to apply after success, because applyChange already set the mute flag.
     */
    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Boolean response) {
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // A non-null error pauses the action, and a null error completes it. The retry count is
        // not used.
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
    //endregion
}
