/*
 * An event reporting that the given action failed, typed ERROR and carrying the error that ended
 * it.
 */
package drataren.android.redux.eventStore;

import drataren.android.redux.actions.ActionBase;

public class OnErrorActionEvent extends ActionEvent {
    public final Throwable error;

    public OnErrorActionEvent(ActionBase action, Throwable error) {
        super(action, EventType.ERROR);
        this.error = error;
    }
}
