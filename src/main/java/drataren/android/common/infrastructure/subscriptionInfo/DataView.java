package drataren.android.common.infrastructure.subscriptionInfo;

import android.view.View;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * A SubscriptionInfo that also syncs its data: on subscribe it starts the action of onSyncData.
 * When an action it started ends, onActionExecuted and the caller's callback get the error, or
 * null on success, on the main thread.
 */
public abstract class DataView<T> extends SubscriptionInfo<T> {
    private final CompositeSubscription _actionSubscriptions = new CompositeSubscription();

    @Override
    public void subscribe() {
        super.subscribe();
        startAction(onSyncData());
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        _actionSubscriptions.clear();
    }

    public void startExternalAction(ActionBase action) {
        startAction(action, null);
    }

    public void startExternalAction(ActionBase action, Action2<Boolean, Throwable> onExecuted) {
        startAction(action, onExecuted);
    }

    protected void startAction(ActionBase action) {
        startAction(action, null);
    }

    protected void startAction(final ActionBase action, final Action2<Boolean, Throwable> onExecuted) {
        if (action == null)
            return;

        final Subscription[] holder = new Subscription[1];
        holder[0] = ActionEvent.actionLifecycle
                .filter(new Func1<ActionEvent, Boolean>() {
                    @Override
                    public Boolean call(ActionEvent event) {
                        return event.action == action;
                    }
                })
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActionEvent>() {
                    @Override
                    public void call(ActionEvent event) {
                        _actionSubscriptions.remove(holder[0]);
                        Throwable error = event instanceof OnErrorActionEvent ? ((OnErrorActionEvent) event).error : null;
                        onActionExecuted(action, error);
                        if (onExecuted != null)
                            onExecuted.call(error == null, error);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        _actionSubscriptions.add(holder[0]);
        action.start();
    }

    /**
     * @return the action that brings this view's data up to date, or null
     */
    protected ActionBase onSyncData() {
        return null;
    }

    protected void onActionExecuted(ActionBase action, Throwable throwable) { }

    /**
     * Looks up a view under the given root, typed as the caller needs.
     */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V findViewById(View root, int id) {
        return (V) root.findViewById(id);
    }
}
