/*
 * Adds people to a thread. applyChange updates the member list in ThreadStore state, and
 * backgroundExecutor sends an invite message through the thread's MessageContext held by
 * MessageStore. The message only goes out if a context is registered for the thread, which
 * StartMessageAction does. There is no server result to apply afterwards.
 */
package drataren.workmates.inbox.action;

import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;

public class InviteThreadAction extends AsyncActionBase<ThreadStore.State, Void> {
    private final int _threadId;
    private final String _userId;
    private final List<String> _peopleIds;

    //region Start
    public InviteThreadAction(int threadId, String userId, List<String> peopleIds) {
        super();

        _userId = userId;
        _threadId = threadId;
        _peopleIds = peopleIds;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateThreadMembers(_threadId, _peopleIds);
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                MessageStore store = StoreFactory.get(MessageStore.class);
                // A null context means no MessageContext is registered for this thread, so the
                // action errors instead of sending.
                MessageContext context = store.getMessageContext(_threadId);

                if (context == null){
                    subscriber.onError(new Throwable());
                    return;
                }

                context.sendMessage(MessageHelper.getInviteMessage(_userId, _peopleIds));

                // Void has no value, so null is the only item that can signal success.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Void response) {

    }
    //endregion
}
