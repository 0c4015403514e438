/*
 * Keeps the available feelings in a BehaviorSubject. GetFeelingAction fills it through
 * State.setFeelings, and views subscribe to feelings, which replays the latest set.
 */
package drataren.workmates.social.felling.store;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.Feeling;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The feelings a post can carry.
 */
public class FeelingStore extends MemoryStore<FeelingStore.State> {
    /**
     * Created with no seed, unlike LocationStore's subject, so subscribers receive nothing until
     * the first setFeelings.
     */
    private final BehaviorSubject<ImmutableSet<Feeling>> _feelingSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<Feeling>> feelings = _feelingSource.asObservable();

    public FeelingStore() {
        state = new State();
    }

    public class State {
        public void setFeelings(ImmutableSet<Feeling> feelings) {
            _feelingSource.onNext(feelings);
        }
    }
}
