/*
 * Fetches a single thread by id and either adds it to ThreadStore state or updates it there,
 * depending on the isAdd flag. The fetch runs synchronously inside the Observable. The fetched
 * thread's last message is passed to InboxHelper.updateMessageInfo before the state changes.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;

public class LoadThreadAction extends AsyncActionBase<ThreadStore.State, ThreadItem> {
    private final int _threadId;
    private final boolean _isAdd;

    //region Start
    public LoadThreadAction(int threadId, boolean isAdd) {
        super();

        _threadId = threadId;
        _isAdd = isAdd;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<ThreadItem> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<ThreadItem>() {
            @Override
            public void call(final Subscriber<? super ThreadItem> subscriber) {
                // With null as the default, a failed fetch yields null here, and it is still
                // emitted as a normal result.
                ThreadItem result = InboxApp.get(
                        InboxApp.getThreadUrl(String.valueOf(_threadId)),
                        ThreadItem.class, (ThreadItem) null);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, ThreadItem response) {
        // Guarded because response can be null after a failed fetch.
        InboxHelper.updateMessageInfo(response != null ?
                response.lastMessage : null);

        // isAdd true inserts the thread, passing true as addItem's flag; false updates an existing
        // entry.
        if (_isAdd)
            state.addItem(response, true);
        else
            state.updateItem(response);
    }
    //endregion

    //region Public Methods
    public int getThreadId() {
        // Lets other code tell which thread this action loads.
        return _threadId;
    }
    //endregion
}
