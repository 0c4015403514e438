/*
 * Keeps people's scheduled leaves in memory as a set merged by id and publishes them through two
 * behaviour subjects: the whole set, and a flag telling whether any leave starts after today.
 * Every change goes through State.addPeopleLeaves, which merges the new leaves, pushes the set and
 * then recomputes the flag, so both streams follow the same set. New subscribers get the latest
 * values at once, starting with an empty set and false.
 */
package drataren.workmates.people.store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.PeopleLeave;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * In-memory store of people's scheduled leaves. hasUpCommingPeople tells whether any of them
 * starts after today.
 */
public class PeopleLeaveStore extends MemoryStore<PeopleLeaveStore.State> {
    private final BehaviorSubject<ImmutableSet<PeopleLeave>> _peopleLeavesSource = BehaviorSubject.create(new ImmutableSet<PeopleLeave>());
    public final Observable<ImmutableSet<PeopleLeave>> peopleLeaves = _peopleLeavesSource.asObservable();

    private final BehaviorSubject<Boolean> _upComingSource = BehaviorSubject.create(false);
    public final Observable<Boolean> hasUpCommingPeople = _upComingSource.asObservable();

    public PeopleLeaveStore() {
        state = new State();
    }

    public class State {
        protected ImmutableSet<PeopleLeave> leaves = new ImmutableSet<>();

        /**
         * Adds or replaces leaves by id and republishes the set.
         */
        public void addPeopleLeaves(Collection<PeopleLeave> peopleLeaves) {
            // A null collection changes nothing and emits nothing; an empty one still republishes
            // the set and the flag.
            if (peopleLeaves == null) return;

            leaves = leaves.addOrUpdate(peopleLeaves);
            _peopleLeavesSource.onNext(leaves);
            // The flag is recomputed from the whole merged set, not only from the new leaves, so
            // an earlier future leave keeps it true.
            _upComingSource.onNext(_hasUpComing(leaves));
        }
    }

    private static boolean _hasUpComing(ImmutableSet<PeopleLeave> leaves) {
        // The comparison below is a strict after() against today's time-stripped date, so a leave
        // whose parsed date equals that date is not counted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date today = DateTimeHelper.getDateWithoutTime(new Date());
        for (PeopleLeave leave : leaves) {
            try {
                // Leaves with no start date, or with a date that fails to parse, are skipped; the
                // loop returns at the first upcoming leave.
                if (leave.leavingOn != null && format.parse(leave.leavingOn).after(today))
                    return true;
            } catch (ParseException ignored) {
            }
        }
        return false;
    }
}
