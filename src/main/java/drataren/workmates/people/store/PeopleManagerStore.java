package drataren.workmates.people.store;

import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.PeopleManager;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * In-memory store of the employees the signed-in user may pick as a manager.
 */
public class PeopleManagerStore extends MemoryStore<PeopleManagerStore.State> {
    private final BehaviorSubject<ImmutableSet<PeopleManager>> _peopleManagersSource = BehaviorSubject.create(new ImmutableSet<PeopleManager>());
    public final Observable<ImmutableSet<PeopleManager>> peopleManagers = _peopleManagersSource.asObservable();

    public PeopleManagerStore() {
        state = new State();
    }

    public class State {
        /**
         * Replaces the list; null leaves it as it is.
         */
        public void updatePeopleManagers(Collection<PeopleManager> managers) {
            if (managers == null) return;

            _peopleManagersSource.onNext(new ImmutableSet<>(managers));
        }
    }
}
