/*
 * Persists the organisation's people list together with skill data and republishes it through
 * behavior subjects. onInitState rebuilds a Model from the array that onSave writes, wraps it in a
 * State, and then pushes the skills, the skill model and the people set to their subjects. Data
 * changes go through State methods, each of which mutates the shared Model and emits the new
 * value, so subscribers to peoples, indexByIds and the skill observables see every change. Loading
 * flags are emitted but not kept in the Model, so they are not saved.
 */
package drataren.workmates.people.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.store.actions.AddPeopleAction;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.store.actions.SyncPreviousPeopleListAction;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.SyncPeopleStatusAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class PeopleStore extends FileStoreBase<PeopleStore.State> implements NetworkStore {

    /**
     * Each private subject below keeps its latest value and replays it to new subscribers, while
     * the matching public field exposes it read-only.
     */
    private BehaviorSubject<ImmutableSet<People>> _peopleSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<People>> peoples = _peopleSource.asObservable();

    private BehaviorSubject<Map<String, People>> _indexByIdsSource = BehaviorSubject.create();
    public final Observable<Map<String, People>> indexByIds = _indexByIdsSource.asObservable();

    private BehaviorSubject<Boolean> _loadingSource = BehaviorSubject.create();
    public final Observable<Boolean> obsLoading = _loadingSource.asObservable();

    private BehaviorSubject<CreateSkillModel> _skillModelSource = BehaviorSubject.create();
    public final Observable<CreateSkillModel> obsSkillModel = _skillModelSource.asObservable();

    private BehaviorSubject<Map<String, PeopleSkill>> _peopleSkillSource = BehaviorSubject.create();
    public final Observable<Map<String, PeopleSkill>> obsPeopleSkill = _peopleSkillSource.asObservable();

    public PeopleStore() {
    }

    @Override
    protected void onInitState(Object initValue, Action0 done) {
        Model model = new Model();
        // The saved value is read by position, in the order onSave writes it, and each slot falls
        // back to the Model default when missing or of the wrong type. For a two-element array
        // holding a set and a date, only peoples and lastUpdated are restored: refId and
        // skillModel stay null, skillRefId stays empty and skills stays an empty map.
        Object[] values = (initValue instanceof Object[]) ? (Object[])initValue : new Object[0];
        model.peoples = values.length > 0 && values[0] instanceof ImmutableSet ? (ImmutableSet<People>)values[0] : model.peoples;
        model.lastUpdated = values.length > 1 && values[1] instanceof Date ? (Date)values[1] : model.lastUpdated;
        // Any non-null object in slot 2 or 4 is accepted and turned into a string.
        model.refId = values.length > 2 && values[2] != null ? values[2].toString() : model.refId;
        model.skills = values.length > 3 && values[3] instanceof Map ? (Map<String, PeopleSkill>)values[3] : model.skills;
        model.skillRefId = values.length > 4 && values[4] != null ? values[4].toString() : model.skillRefId;
        model.skillModel = values.length > 5 && values[5] instanceof CreateSkillModel ? (CreateSkillModel)values[5] : model.skillModel;

        state = new State(model);

        // The ready callback runs before the subjects receive their first values.
        done.call();


        _peopleSkillSource.onNext(state.model().skills);

        // Emits null when no skill model was restored.
        _skillModelSource.onNext(state.model().skillModel);

        _notifyPeoplesChanged();
    }

    @Override
    protected Object onSave() {
        // This array order is the contract read back by onInitState, so reordering or inserting
        // entries here must be mirrored there.
        return new Object[] {
                state.model().peoples,
                state.model().lastUpdated,
                state.model().refId,
                state.model().skills,
                state.model().skillRefId,
                state.model().skillModel,
        };
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
            new SequenceRule(SyncPeopleListAction.class, SyncPreviousPeopleListAction.class),
            new CancelDispatchingRule(SyncPeopleListAction.class),
            new CancelDispatchingRule(SyncPeopleStatusAction.class),
            new CancelDispatchingRule(SyncProfileAction.class),
            new SequenceRule(AddPeopleAction.class)
        };
    }

    @Override
    public void onNetworkTurnOn() {
        // A people sync is started before the dispatcher is resumed.
        new SyncPeopleListAction().start();
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() { }

    public class Model {
        /**
         * The initial Model holds an empty set rather than null, so the notifier and getPeopleById
         * can iterate it before any data arrives.
         */
        protected ImmutableSet<People> peoples = new ImmutableSet<>(new People[0]);
        protected Date lastUpdated;
        protected String refId;
        protected CreateSkillModel skillModel;
        protected String skillRefId = "";
        protected Map<String, PeopleSkill> skills = new HashMap<>();

        public Date getLastUpdatedTime() {
            return lastUpdated;
        }

        /**
         * Linear scan returning the first person whose id matches, or null when none does.
         */
        public People getPeopleById(String id) {
            for (People people : peoples) {
                if (StringHelper.equals(id, people.getId())) return people;
            }
            return null;
        }

        public String getRefId() {
            return refId;
        }

        public String getSkillRefId() {
            return skillRefId;
        }
    }

    public class State extends ReadyState<Model> {
        public State(Model value) {
            super(value);
        }

        public void setLastUpdatedTime(Date lastUpdated) {
            // A null time is ignored, so the previous timestamp is kept.
            if (lastUpdated != null) {
                model().lastUpdated = lastUpdated;
            }
        }

        public void setRefId(String refId) {
            model().refId = refId;
        }

        public void addPeoples(Collection<People> people) {
            // Null or empty input returns without emitting anything.
            if (CollectionHelper.isEmpty(people)) return;

            for (People temp : people) {
                // Default values are applied to the incoming objects themselves before they are
                // merged.
                temp.setDefaultValues();
            };
            // The result of addOrUpdate replaces the field, and the notifier then emits it and
            // rebuilds the id index from it.
            model.peoples = model.peoples.addOrUpdate(people);

            _notifyPeoplesChanged();
        }

        public void updatePeople(People people) {
            if (people == null) return;

            //only update when already in the list
            for (People temp : model().peoples) {
                // Only the first matching id triggers the update. A person not already in the set
                // is ignored here, unlike in forceUpdatePeople.
                if (StringHelper.equals(temp.getId(), people.getId())) {
                    List<People> peoples = new ArrayList<>(); peoples.add(people);
                    addPeoples(peoples); break;
                }
            }
        }

        public void forceUpdatePeople(People people) {
            // Adds or replaces the person whether or not it was already present.
            List<People> peoples = new ArrayList<>(); peoples.add(people);
            addPeoples(peoples);
        }

        public void updateLoading(Boolean value) {
            // The loading flag goes straight to its subject and is not kept in the Model, so it is
            // neither saved nor restored.
            _loadingSource.onNext(value);
        }

        public void updateSkillModel(CreateSkillModel value) {
            if (value == null) return;

            model.skillModel = value;
            _skillModelSource.onNext(model.skillModel);
        }

        public void updateSkills(List<PeopleSkill> peopleSkills) {
            if (CollectionHelper.isEmpty(peopleSkills)) return;

            for (PeopleSkill skill : peopleSkills) {
                // Skills are keyed by id, so a later skill with the same id overwrites an earlier
                // one. The same map instance is emitted again after each change.
                model.skills.put(skill.id, skill);
            }

            _peopleSkillSource.onNext(model.skills);
        }

        public void updateSkill(PeopleSkill skill) {
            if (skill == null) return;

            model.skills.put(skill.id, skill);
            _peopleSkillSource.onNext(model.skills);
        }

        public void updateSkillRefId(String refId) {
            // Unlike the other setters, this one accepts null.
            model.skillRefId = refId;
        }
    }

    public ImmutableSet<People> getPeoples() {
        // Returns the last emitted set, which is null before onInitState has run.
        return _peopleSource.getValue();
    }

    private void _notifyPeoplesChanged() {
        // The set is emitted even when empty, but the id index is rebuilt only for a non-empty
        // set, so indexByIds keeps its previous map when the list empties.
        ImmutableSet<People> peopleCol = state.model().peoples;
        _peopleSource.onNext(peopleCol);
        if (CollectionHelper.isEmpty(peopleCol)) return;

        //convert peoples to map
        Func1<People, String> lambProvider = new Func1<People, String>() {
            @Override
            public String call(People people) {
                return people.getId();
            }
        };
        Map<String, People> peopleMap = peopleCol.toMap(lambProvider);
        _indexByIdsSource.onNext(peopleMap);
    }

    @Override
    protected boolean hasChanged(Date serverDate) {
        // Reports a change for every server date.
        return true;
    }
}
