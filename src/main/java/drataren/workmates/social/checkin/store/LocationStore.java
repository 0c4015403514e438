/*
 * Holds the nearby places in a BehaviorSubject. Changes come only through State.setLocations, and
 * readers subscribe to locations, which replays the latest list to each new subscriber.
 */
package drataren.workmates.social.checkin.store;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The places near the user, for checking in.
 */
public class LocationStore extends MemoryStore<LocationStore.State> {
    /**
     * Seeded with an empty list, so a new subscriber gets a list at once, even before any search.
     */
    private final BehaviorSubject<List<SocialLocation>> _locationSource = BehaviorSubject.create((List<SocialLocation>) new ArrayList<SocialLocation>());
    public final Observable<List<SocialLocation>> locations = _locationSource.asObservable();

    public LocationStore() {
        state = new State();
    }

    public class State {
        public void setLocations(List<SocialLocation> locations) {
            _locationSource.onNext(locations != null ? locations : new ArrayList<SocialLocation>());
        }
    }
}
