/*
 * Publishes the going and not-going employee id lists of an event through State.setGoingList, then
 * signals that the load finished.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.stores.MemoryStore;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The employees attending and not attending the event post last loaded.
 */
public class CompanyEventStore extends MemoryStore<CompanyEventStore.State> {
    /**
     * Seeded with empty lists so subscribers receive a value before any load. The cast gives the
     * subject its List<String> element type.
     */
    private final BehaviorSubject<List<String>> _goingSource = BehaviorSubject.create((List<String>) new ArrayList<String>());
    public final Observable<List<String>> obsGoing = _goingSource.asObservable();

    private final BehaviorSubject<List<String>> _notGoingSource = BehaviorSubject.create((List<String>) new ArrayList<String>());
    public final Observable<List<String>> obsNotGoing = _notGoingSource.asObservable();

    /**
     * A PublishSubject, so only listeners subscribed at the time hear a completion.
     */
    private final PublishSubject<Boolean> _loadCompletedSource = PublishSubject.create();
    public final Observable<Boolean> loadCompleted = _loadCompletedSource.asObservable();

    public CompanyEventStore() {
        state = new State();
    }

    public class State {
        public void setGoingList(List<String> going, List<String> notGoing) {
            // Null lists become empty lists. Both list subjects are updated before loadCompleted
            // fires, so a listener reacting to completion reads both new lists from their replayed
            // values.
            _goingSource.onNext(going != null ? going : new ArrayList<String>());
            _notGoingSource.onNext(notGoing != null ? notGoing : new ArrayList<String>());
            _loadCompletedSource.onNext(true);
        }
    }
}
