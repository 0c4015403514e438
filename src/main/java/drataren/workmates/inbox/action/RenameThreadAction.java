/*
 * Renames a thread. applyChange writes the new name into ThreadStore state, and backgroundExecutor
 * announces it by sending a rename message through the thread's MessageContext from MessageStore.
 * It fails with an error when no context is registered for the thread. It applies nothing further
 * when the send succeeds.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;

public class RenameThreadAction extends AsyncActionBase<ThreadStore.State, Void> {
    private final int _threadId;
    private final String _userId;
    private final String _name;

    //region Start
    public RenameThreadAction(int threadId, String name, String userId) {
        super();

        _threadId = threadId;
        _userId = userId;
        _name = name;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateThreadName(_threadId, _name);
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                MessageStore store = StoreFactory.get(MessageStore.class);
                MessageContext context = store.getMessageContext(_threadId);

                // Without a registered context the rename message cannot be sent, so the action
                // errors.
                if (context == null){
                    subscriber.onError(new Throwable());
                    return;
                }

                // The message is built from the acting user id and the new name.
                context.sendMessage(MessageHelper.getRenameMessage(_userId, _name));

                // Void allows only null as the success item.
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
