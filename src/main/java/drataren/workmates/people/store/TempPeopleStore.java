/*
 * Holds an in-memory, unsaved map of people built from employee records, plus the current person
 * and organisation data, each published through a behavior subject. initState publishes an empty
 * map and a new TempOrgData. State methods then replace or mutate the map and re-emit it. Nothing
 * is saved, and hasChanged always reports no change.
 */
package drataren.workmates.people.store;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import drataren.android.redux.stores.StoreBase;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.TempOrgData;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class TempPeopleStore extends StoreBase<TempPeopleStore.State> {

    private final BehaviorSubject<Map<String, People>> _tempPeopleSource = BehaviorSubject.create();
    public final Observable<Map<String, People>> obsTempPeople = _tempPeopleSource.asObservable();

    private final BehaviorSubject<People> _currentPeopleSource = BehaviorSubject.create();
    public final Observable<People> obsCurrentPeople = _currentPeopleSource.asObservable();

    private final BehaviorSubject<TempOrgData> _organizationSource = BehaviorSubject.create();
    public final Observable<TempOrgData> obsOrganization = _organizationSource.asObservable();

    public TempPeopleStore() {

    }

    @Override
    protected void initState(Action0 done) {
        state = new State();
        // Subscribers get an empty map at once, while the current-person subject gets no initial
        // value.
        _tempPeopleSource.onNext(state.peopleMap);
        _organizationSource.onNext(new TempOrgData());

        done.call();
    }

    @Override
    protected void onSaveState() {}

    @Override
    protected boolean hasChanged(Date serverDate) {
        return false;
    }

    public class State {
        protected Map<String, People> peopleMap = new HashMap<>();
        protected People currentPeople;
        public void deletePeople(String id) {
            peopleMap.remove(id);
            // The same map instance is mutated and re-emitted, so earlier receivers of it see the
            // removal too.
            _tempPeopleSource.onNext(peopleMap);
        }

        public void updatePeoples(Map<String, Employee> employees) {
            if (employees == null) return;

            // A fresh map replaces the old one wholesale, so entries not in the input are dropped,
            // including a current person added earlier. Inactive employees are simply left out, so
            // input {a: active, b: inactive} yields a map holding only a.
            Map<String, People> map = new HashMap<>();
            for(Map.Entry<String, Employee> entry : employees.entrySet()) {

                String temp = entry.getKey();
                Employee emp = entry.getValue();

                if(!emp.isActive()) {
                    map.remove(temp);
                } else {
                    People people = PeopleHelper.createPeople(emp);
                    map.put(temp, people);
                }
            }
            peopleMap = map;

            _tempPeopleSource.onNext(peopleMap);
        }

        public void updateCurrentPeople(People people) {
            if (people == null) return;

            currentPeople = people;
            // The current person is also written into the map under its id, so map-based lookups
            // find it.
            peopleMap.put(currentPeople.getId(), currentPeople);

            _tempPeopleSource.onNext(peopleMap);
            _currentPeopleSource.onNext(currentPeople);
        }

        public void updateOrgData(TempOrgData data) {
            // Organisation data is only emitted, not kept in State.
            _organizationSource.onNext(data);
        }
    }

    public Map<String, People> getPeopleMap() {
        // Returns the live map that State mutates, so later changes show up through this
        // reference.
        return state.peopleMap;
    }
}
