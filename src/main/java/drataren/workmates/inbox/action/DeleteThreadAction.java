/*
 * Deletes one thread. applyChange removes the item from ThreadStore state at once, and
 * backgroundExecutor asks InboxApp.deleteThread to delete it on the server. After the server
 * reports success, applyChangeOnBackground clears the id from the state's delete-id list. Until
 * then SyncThreadAction skips any synced thread with that id, so a sync cannot bring the removed
 * thread back while the server call is pending or paused.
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

public class DeleteThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable {
    private final int _threadId;

    //region Start
    public DeleteThreadAction(int threadId) {
        super();

        _threadId = threadId;

        // The analytics event is recorded at construction time, before the action is started.
        new AnalyticAction(AnalyticType.Inbox,
                LocalizeUtil.localize.deleteConversations())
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
        state.removeItem(_threadId);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                InboxApp.deleteThread(_threadId, new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean result) {
                        // A false result is turned into an error, which keeps the id on the
                        // pending delete list.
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
        state.removeDeleteIds(_threadId);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // A non-null error pauses the action; a null error completes it.
        boolean hasError = error != null;
        return hasError ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
    //endregion
}
