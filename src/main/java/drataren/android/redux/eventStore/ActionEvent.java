/*
 * Defines the action lifecycle events and a single process-wide stream that carries them. The
 * stream is declared as an Observable so outside code can only subscribe, but it is created as a
 * PublishSubject, which the static send methods cast back to emit completed or error events for an
 * action.
 */
package drataren.android.redux.eventStore;

import drataren.android.redux.actions.ActionBase;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ActionEvent {
    private static final Object lock;

    public static final Observable<ActionEvent> actionLifecycle;

    public final ActionBase action;
    public final EventType type;

    static {
        lock = new Object();
        actionLifecycle = PublishSubject.create();
    }

    public ActionEvent(ActionBase action, EventType state) {
        this.action = action;
        this.type = state;
    }

    public static void sendCompletedEvent(ActionBase action) {
        // Holding the shared lock serializes onNext calls from different threads, which Rx
        // subjects require.
        synchronized (lock) {
            ((PublishSubject)ActionEvent.actionLifecycle).onNext(new OnCompletedEvent(action));
        }
    }

    public static void sendErrorEvent(ActionBase action, Throwable error) {
        synchronized (lock) {
            ((PublishSubject)ActionEvent.actionLifecycle).onNext(new OnErrorActionEvent(action, error));
        }
    }
}
