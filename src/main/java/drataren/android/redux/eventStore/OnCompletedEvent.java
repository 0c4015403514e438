/*
 * An event reporting that the given action completed, typed COMPLETED.
 */
package drataren.android.redux.eventStore;

import drataren.android.redux.actions.ActionBase;

public class OnCompletedEvent extends ActionEvent {
    public OnCompletedEvent(ActionBase action) {
        super(action, EventType.COMPLETED);
    }
}
