/*
 * Keeps per-employee kudos data in a file-backed store: a badge set, kudos lists, and paged
 * received and given kudos with their reference ids, counts and more-items flags. onInitState
 * rebuilds the model from the ten-slot array that onSave writes, then pushes the loaded values to
 * their subjects before calling next. State methods change the model, emit the whole changed map
 * and set _hasChange, which hasChanged reports once and clears. The per-employee getters map those
 * whole-map subjects down to one employee's entry, and onNetworkTurnOn starts a badge sync.
 */
package drataren.workmates.kudos.store;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncKudosAction;
import drataren.workmates.kudos.action.SyncKudosBadgeAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.LoadingModel;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * obsReady, used by kudosBadgeSource, is not declared here and comes from FileStoreBase.
 */
public class KudosStore extends FileStoreBase<KudosStore.State> implements NetworkStore {
    /**
     * Set by addKudosBadges, addKudos, updateReceivedKudos and updateGivenKudos once their input
     * passes validation; updateCheckKudosPoints and updateLoading leave it alone.
     */
    private boolean _hasChange = false;

    /**
     * A PublishSubject keeps no latest value, so kudosBadgeSource sends the current set itself
     * before it forwards later emissions from here.
     */
    private PublishSubject<ImmutableSet<KudosBadge>> _kudosBadgeSource = PublishSubject.create();
    /**
     * Carries employee ids from State.updateCheckKudosPoints; subscribers only see ids sent after
     * they subscribe.
     */
    private PublishSubject<String> _checkKudosPointsSource = PublishSubject.create();
    public final Observable<String> checkKudosPointsSource = _checkKudosPointsSource.asObservable();

    /**
     * Each BehaviorSubject replays its last map to new subscribers and emits the whole map, so a
     * change for one employee makes every per-employee observable emit again.
     */
    private BehaviorSubject<Map<String, ImmutableSet<Kudos>>> _kudosSource = BehaviorSubject.create();

    /**
     * Count subjects only emit on init and on the resetCount path of the update methods.
     */
    private BehaviorSubject<Map<String, Integer>> _receivedCountSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, Boolean>>  _receivedItemsLeftSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, ImmutableSet<ReceivedKudos>>> _receivedKudosSource = BehaviorSubject.create();

    private BehaviorSubject<Map<String, Integer>> _givenCountSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, Boolean>>  _givenItemsLeftSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, ImmutableSet<GivenKudos>>> _givenKudosSource = BehaviorSubject.create();

    /**
     * Fed only by State.updateLoading, one LoadingModel per call; nothing in the store reads it
     * back.
     */
    private BehaviorSubject<LoadingModel> _employeeLoadingSource = BehaviorSubject.create();
    public final Observable<LoadingModel> obsEmployeeLoading = _employeeLoadingSource.asObservable();

    public KudosStore() {
    }

    //region STORE LIFE CYCLE EVENTS

    @Override
    protected void onInitState(Object initValue, final Action0 next) {
        // A fresh model starts with empty defaults; each slot below replaces a default only when
        // it is present and of the right type.
        state = new State(new Model());

        // Anything that is not an Object array, null included, becomes an empty array, so every
        // default is kept.
        Object[] args = initValue instanceof Object[] ? ((Object[])initValue) : new Object[] {};
        // The instanceof checks see only the raw type, so the casts are unchecked. With a
        // three-element array, slots 0 to 2 load and slots 3 to 9 keep their empty defaults.
        state.model().kudosBadges =  args.length > 0 && args[0] instanceof ImmutableSet ? (ImmutableSet<KudosBadge>)args[0] : state.model().kudosBadges;

        // Load Kudos info
        state.model().kudosMap =  args.length > 1 && args[1] instanceof Map ? (Map<String, ImmutableSet<Kudos>>)args[1] : state.model().kudosMap;

        //Load Received Kudos info
        state.model().receivedKudosMap =  args.length > 2 && args[2] instanceof Map ? (Map<String, ImmutableSet<ReceivedKudos>>)args[2] : state.model().receivedKudosMap;
        // Reference ids are not pushed to any subject; callers read them through
        // Model.getReceivedRefId and getGivenRefId.
        state.model().receivedRefIds =  args.length > 3 && args[3] instanceof Map ? (Map<String, String>)args[3] : state.model().receivedRefIds;
        state.model().receivedCounts =  args.length > 4 && args[4] instanceof Map ? (Map<String, Integer>)args[4] : state.model().receivedCounts;
        state.model().receivedMoreItems =  args.length > 5 && args[5] instanceof Map ? (Map<String, Boolean>)args[5] : state.model().receivedMoreItems;

        // Load Given Kudos info
        state.model().givenKudosMap =  args.length > 6 && args[6] instanceof Map ? (Map<String, ImmutableSet<GivenKudos>>)args[6] : state.model().givenKudosMap;
        state.model().givenRefIds =  args.length > 7 && args[7] instanceof Map ? (Map<String, String>)args[7] : state.model().givenRefIds;
        state.model().givenCounts =  args.length > 8 && args[8] instanceof Map ? (Map<String, Integer>)args[8] : state.model().givenCounts;
        state.model().givenMoreItems =  args.length > 9 && args[9] instanceof Map ? (Map<String, Boolean>)args[9] : state.model().givenMoreItems;

        // Emits run only after every slot is loaded, so no subscriber sees a half-restored model.
        _kudosSource.onNext(state.model().kudosMap);

        // This emit reaches only observers already subscribed to the PublishSubject.
        _kudosBadgeSource.onNext(state.model().kudosBadges);
        _receivedCountSource.onNext(state.model().receivedCounts);
        _receivedKudosSource.onNext(state.model().receivedKudosMap);
        _receivedItemsLeftSource.onNext(state.model().receivedMoreItems);

        _givenCountSource.onNext(state.model().givenCounts);
        _givenKudosSource.onNext(state.model().givenKudosMap);
        _givenItemsLeftSource.onNext(state.model().givenMoreItems);

        // next runs only after all emits, so the state is filled in before anything that follows
        // it.
        next.call();
    }

    @Override
    protected Object onSave() {
        // Slot order must match the indices in onInitState: 0 badges, 1 kudos, 2 to 5 received, 6
        // to 9 given. Swapping two Map slots still passes the instanceof checks and loads data
        // into the wrong field.
        return new Object[] { state.model().kudosBadges,
                state.model().kudosMap,
                state.model().receivedKudosMap, state.model().receivedRefIds, state.model().receivedCounts, state.model().receivedMoreItems,
                state.model().givenKudosMap, state.model().givenRefIds, state.model().givenCounts, state.model().givenMoreItems };
    }

    @Override
    protected boolean hasChanged(Date lastUpdated) {
        // Read-and-clear, so each change is reported once. The add and update methods set the
        // flag.
        boolean sample = _hasChange;
        _hasChange = false;

        return sample;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {new CancelDispatchingRule(SyncKudosBadgeAction.class),
                new CancelExecutingRule(SyncKudosAction.class),
                new CancelExecutingRule(SyncReceivedKudosAction.class),
                new CancelExecutingRule(SyncGivenKudosAction.class)};
    }

    //endregion

    //region PUBLIC SOURCE PROPERTIES

    public Observable<ImmutableSet<KudosBadge>> kudosBadgeSource() {
        // Every obsReady emission starts a new inner stream, and the Boolean is never checked, so
        // a false value triggers it too.
        return obsReady.flatMap(new Func1<Boolean, Observable<ImmutableSet<KudosBadge>>>() {
            @Override
            public Observable<ImmutableSet<KudosBadge>> call(Boolean ready) {
                return Observable.create(new Observable.OnSubscribe<ImmutableSet<KudosBadge>>() {
                    @Override
                    public void call(Subscriber<? super ImmutableSet<KudosBadge>> subscriber) {
                        // Sends the current set first, then subscribes the same subscriber to
                        // later badge updates.
                        subscriber.onNext(state.model().kudosBadges);
                        _kudosBadgeSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    public Observable<ImmutableSet<Kudos>> getKudosSource(final String employeeId) {
        // Returns null for an employee with no entry. It also emits the same value again when a
        // different employee's entry changes.
        return _kudosSource.map(new Func1<Map<String, ImmutableSet<Kudos>>, ImmutableSet<Kudos>>() {
            @Override
            public ImmutableSet<Kudos> call(Map<String, ImmutableSet<Kudos>> kudosMap) {
                return kudosMap.get(employeeId);
            }
        });
    }

    //Kudos Received
    public Observable<ImmutableSet<ReceivedKudos>> getReceivedKudosSource(final String employeeId) {
        return _receivedKudosSource.map(new Func1<Map<String, ImmutableSet<ReceivedKudos>>, ImmutableSet<ReceivedKudos>>() {
            @Override
            public ImmutableSet<ReceivedKudos> call(Map<String, ImmutableSet<ReceivedKudos>> kudosMap) {
                return kudosMap.get(employeeId);
            }
        });
    }

    /**
     * The count changes only after a resetCount update, so paging with resetCount false keeps the
     * total from the first page.
     */
    public Observable<Integer> getReceivedCountSource(final String employeeId) {
        return _receivedCountSource.map(new Func1<Map<String, Integer>, Integer>() {
            @Override
            public Integer call(Map<String, Integer> countMap) {
                return countMap.get(employeeId);
            }
        });
    }

    /**
     * Passes the raw map value through, null for an unknown employee, unlike
     * Model.getReceivedItemsLeft, which defaults to true.
     */
    public Observable<Boolean> getReceivedItemsLeftSource(final String employeeId) {
        return _receivedItemsLeftSource.map(new Func1<Map<String, Boolean>, Boolean>() {
            @Override
            public Boolean call(Map<String, Boolean> moreItemMap) {
                return moreItemMap.get(employeeId);
            }
        });
    }

    //Kudos Given
    public Observable<ImmutableSet<GivenKudos>> getGivenKudosSource(final String employeeId) {
        return _givenKudosSource.map(new Func1<Map<String, ImmutableSet<GivenKudos>>, ImmutableSet<GivenKudos>>() {
            @Override
            public ImmutableSet<GivenKudos> call(Map<String, ImmutableSet<GivenKudos>> kudosMap) {
                return kudosMap.get(employeeId);
            }
        });
    }

    public Observable<Integer> getGivenCountSource(final String employeeId) {
        return _givenCountSource.map(new Func1<Map<String, Integer>, Integer>() {
            @Override
            public Integer call(Map<String, Integer> countMap) {
                return countMap.get(employeeId);
            }
        });
    }

    /**
     * Null for an unknown employee, the same as getReceivedItemsLeftSource;
     * Model.getGivenItemsLeft defaults to true instead.
     */
    public Observable<Boolean> getGivenItemsLeftSource(final String employeeId) {
        return _givenItemsLeftSource.map(new Func1<Map<String, Boolean>, Boolean>() {
            @Override
            public Boolean call(Map<String, Boolean> moreItemMap) {
                return moreItemMap.get(employeeId);
            }
        });
    }

    //endregion

    public class Model {
        /**
         * The maps are changed in place and the same instances are emitted, so subscribers hold
         * live references to the store's maps.
         */
        protected ImmutableSet<KudosBadge> kudosBadges = new ImmutableSet<>(new KudosBadge[] {});
        protected Map<String, ImmutableSet<Kudos>> kudosMap = new HashMap<>();

        /**
         * Stores whatever refId the last update passed, null included, keyed by employee.
         */
        protected Map<String, String> receivedRefIds = new HashMap<>();
        protected Map<String, Integer> receivedCounts = new HashMap<>();
        protected Map<String, Boolean> receivedMoreItems = new HashMap<>();
        protected Map<String, ImmutableSet<ReceivedKudos>> receivedKudosMap = new HashMap<>();

        protected Map<String, String> givenRefIds = new HashMap<>();
        protected Map<String, Integer> givenCounts = new HashMap<>();
        protected Map<String, Boolean> givenMoreItems = new HashMap<>();
        protected Map<String, ImmutableSet<GivenKudos>> givenKudosMap = new HashMap<>();

        public String getReceivedRefId(String employeeId) {
            return receivedRefIds.get(employeeId);
        }

        /**
         * A missing entry counts as true, so an employee never loaded is treated as having more
         * items to fetch.
         */
        public Boolean getReceivedItemsLeft(String employeeId) {
            Boolean moreItem = receivedMoreItems.get(employeeId);
            return moreItem == null ? true: moreItem;
        }

        public String getGivenRefId(String employeeId) {
            return givenRefIds.get(employeeId);
        }

        public Boolean getGivenItemsLeft(String employeeId) {
            Boolean moreItem = givenMoreItems.get(employeeId);
            return moreItem == null ? true: moreItem;
        }
    }

    /**
     * An inner class, so its methods emit straight on the store's subjects and set the store's
     * _hasChange.
     */
    public class State extends ReadyState<Model> {
        public State(Model model) {
            super(model);
        }

        /**
         * Only emits the id; the model and _hasChange stay as they are.
         */
        public void updateCheckKudosPoints(String employeeId) {
            _checkKudosPointsSource.onNext(employeeId);
        }

        public void updateLoading(String employeeId, boolean isLoading) {
            _employeeLoadingSource.onNext(new LoadingModel(employeeId, isLoading));
        }

        /**
         * An empty input keeps the existing badges; otherwise the whole set is replaced, not
         * merged.
         */
        public void addKudosBadges(Collection<KudosBadge> list) {
            if (CollectionHelper.isEmpty(list)) {
                return;
            }

            model.kudosBadges = new ImmutableSet<>(list); //Make it immutable

            _kudosBadgeSource.onNext(model.kudosBadges);
            _hasChange = true;
        }

        /**
         * Overwrites totalCount on each passed item, changing the caller's objects, then replaces
         * the employee's whole entry. For example, addKudos("e1", [a, b], 7) sets a.totalCount and
         * b.totalCount to 7. A null list is rejected, while an empty list stores an empty set.
         */
        public void addKudos(String employeeId, List<Kudos> list, int count) {
            //Parameters validation
            if (StringHelper.isEmpty(employeeId) || list == null) {
                return;
            }

            for(Kudos item: list) {
                item.totalCount = count;
            }

            model.kudosMap.put(employeeId, new ImmutableSet<Kudos>(list));

            _kudosSource.onNext(model.kudosMap);
            _hasChange = true;
        }

        /**
         * refId and moreItems are written on both paths. With resetCount true the list and count
         * are replaced, as for a first page. With false the list merges through addOrUpdate and
         * the count stays. Example: a first call with count 25 stores 10 items; the next call with
         * resetCount false adds 10 more and the count stays 25.
         */
        public void updateReceivedKudos(String employeeId, List<ReceivedKudos> list, int count, String refId, boolean moreItems, boolean resetCount) {
            //Parameters validation
            if (StringHelper.isEmpty(employeeId) || list == null) {
                return;
            }

            model.receivedRefIds.put(employeeId, refId);
            model.receivedMoreItems.put(employeeId, moreItems);

            if (resetCount) {
                model.receivedCounts.put(employeeId, count);
                model.receivedKudosMap.put(employeeId, new ImmutableSet<ReceivedKudos>(list));
                _receivedCountSource.onNext(model.receivedCounts);
            } else {
                ImmutableSet<ReceivedKudos> items = model.receivedKudosMap.get(employeeId);
                // An empty base lets addOrUpdate run even when the employee has no stored list
                // yet.
                if (items == null) { // IS first time adding
                    items = new ImmutableSet<>(new ReceivedKudos[]{});
                }

                // The set returned by addOrUpdate is stored back under the employee.
                model.receivedKudosMap.put(employeeId, items.addOrUpdate(list));
            }

            // Emitted on both paths. These updates set _hasChange.
            _receivedKudosSource.onNext(model.receivedKudosMap);
            _receivedItemsLeftSource.onNext(model.receivedMoreItems);
            _hasChange = true;
        }

        /**
         * Same flow as updateReceivedKudos, using the given-side maps and subjects.
         */
        public void updateGivenKudos(String employeeId, List<GivenKudos> list, int count, String refId, boolean moreItems, boolean resetCount) {
            //Parameters validation
            if (StringHelper.isEmpty(employeeId) || list == null) {
                return;
            }

            model.givenRefIds.put(employeeId, refId);
            model.givenMoreItems.put(employeeId, moreItems);

            if (resetCount) {
                model.givenCounts.put(employeeId, count);
                model.givenKudosMap.put(employeeId, new ImmutableSet<>(list));
                // As on the received side, the count is emitted only when it is reset.
                _givenCountSource.onNext(model.givenCounts);
            } else {
                ImmutableSet<GivenKudos> items = model.givenKudosMap.get(employeeId);
                if (items == null) { // IS first time adding
                    items = new ImmutableSet<>(new GivenKudos[]{});
                }

                model.givenKudosMap.put(employeeId, items.addOrUpdate(list));
            }

            // Kudos and more-items maps are emitted on both paths; the count subject was emitted
            // above only on reset.
            _givenKudosSource.onNext(model.givenKudosMap);
            _givenItemsLeftSource.onNext(model.givenMoreItems);
            _hasChange = true;
        }
    }

    @Override
    public void onNetworkTurnOn() {
        // Each time the network comes back on, only a badge sync starts; kudos, received and given
        // syncs are not started here.
        new SyncKudosBadgeAction().start();
    }

    /**
     * Going offline does nothing; actions already running are left as they are.
     */
    @Override
    public void onNetworkTurnOff() {

    }
}
