/*
 * Creates a thread on the server from a ThreadModel and stores the id the server assigns.
 * backgroundExecutor turns the callback from InboxApp.createThread into an Observable.
 * applyChangeOnBackground then writes the id into the model object the caller passed in, and the
 * caller can read it through getModel.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.ThreadModel;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class AddThreadAction extends AsyncActionBase<ThreadStore.State, Integer> {
    /**
     * This is the caller's own object, so the id set after creation is visible through getModel
     * and through any other reference the caller holds.
     */
    private final ThreadModel _model;

    //region Start
    public AddThreadAction(ThreadModel model) {
        super();

        _model = model;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<Integer> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                InboxApp.createThread(_model, new Action1<Integer>() {
                    @Override
                    public void call(final Integer result) {
                        // A null or zero id counts as failure, so only a nonzero id reaches
                        // applyChangeOnBackground; a result of 0 raises an error instead of being
                        // emitted.
                        if (result != null && result != 0) {
                            subscriber.onNext(result);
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
    protected void applyChangeOnBackground(ThreadStore.State state, Integer response) {
        // Falls back to 0 when no response arrives, the same value the callback above treats as
        // failure.
        int threadId = response == null ? 0 : response;
        _model.id = threadId;
    }
    //endregion

    //region Public Methods
    public ThreadModel getModel() {
        return _model;
    }
    //endregion
}
