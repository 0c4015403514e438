/*
 * Narrows the shared action lifecycle stream to failed group actions and answers each one with a
 * generic snackbar error.
 */
package drataren.workmates.group.ui;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;
import drataren.workmates.group.store.GroupActionBase;
import drataren.workmates.shared.ui.SnackBarMessage;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Tells the user, while the channel screen is shown, when a membership request on a group fails.
 */
public class GroupActionDataView extends SubscriptionInfo<ActionEvent> {

    @Override
    protected Observable<ActionEvent> createDataSource() {
        // The filtered events are moved to the Android main thread before they reach
        // onDataChanging, because showing a snackbar touches views.
        return ActionEvent.actionLifecycle
                .filter(new Func1<ActionEvent, Boolean>() {
                    @Override
                    public Boolean call(ActionEvent event) {
                        // An event passes only if both checks hold: it must be an error event, and
                        // its action must be a GroupActionBase.
                        return event instanceof OnErrorActionEvent && event.action instanceof GroupActionBase;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onDataChanging(ActionEvent event) {
        // The event's details are not read, so every matching failure shows the same message.
        SnackBarMessage.showGenericError();
    }
}
