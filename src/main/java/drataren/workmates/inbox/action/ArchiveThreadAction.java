/*
 * Archives one thread. applyChange marks it archived in ThreadStore state without waiting for a
 * server reply, and backgroundExecutor asks InboxApp.archiveThread to archive it remotely. Once
 * the server reports success, applyChangeOnBackground drops the id from the state's archive-id
 * list. While the id stays on that list, SyncThreadAction forces archived to true on any synced
 * copy, so a sync cannot undo the archive before the server confirms it.
 */
package drataren.workmates.inbox.action;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.shared.localize.LocalizeUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class ArchiveThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable {
    private final int _threadId;

    //region Start
    public ArchiveThreadAction(int threadId) {
        super();

        _threadId = threadId;

        // The analytics event fires when the action is constructed, not when it is started.
        new AnalyticAction(AnalyticType.Inbox,
                LocalizeUtil.localize.archiveConversations())
                .start();
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateArchive(_threadId, true);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                InboxApp.archiveThread(_threadId, new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean result) {
                        // A false result becomes an error, so applyChangeOnBackground is not
                        // reached and the id stays on the pending archive list.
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
        state.removeArchiveIds(_threadId);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // Any non-null error pauses the action instead of finishing it; only a null error
        // completes it.
        boolean hasError = error != null;
        return hasError ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
    //endregion
}
