/*
 * Keeps the time-off feature's state and pushes each change to subscribers through pairs of a
 * private BehaviorSubject and a public read-only Observable, so a subscriber gets the latest value
 * once one has been emitted. onInitState rebuilds a Model from the Object[] that onSave writes,
 * publishes the restored values and resets the create-flow streams. After that, State's update
 * methods replace Model fields or emit transient values. hasChanged checks balances, future leaves
 * and the request list against an expiry, and the dispatching rules decide what happens when sync
 * actions repeat.
 */
package drataren.workmates.timeOff.store;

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
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncFutureLeaveAction;
import drataren.workmates.timeOff.action.SyncTimeOffLeaveAction;
import drataren.workmates.timeOff.action.SyncTimeOffRequestAction;
import drataren.workmates.timeOff.model.ApproveDateModel;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.model.TimeOffBalanceModel;
import drataren.workmates.timeOff.model.TimeOffDateModel;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeModel;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class TimeOffStore extends FileStoreBase<TimeOffStore.State> {

    /**
     * Each subject below is private and is only exposed through asObservable, so outside code can
     * subscribe but cannot push values.
     */
    private final BehaviorSubject<TimeOffLeave>                                      _leaveSource                    = BehaviorSubject.create();
    /*
    * Leave resources
    * */
    public final Observable<TimeOffLeave>                                        obsLeaves                       = _leaveSource.asObservable();
    private final BehaviorSubject<SyncData<ImmutableSet<BalanceItem>>>               _balanceSource                  = BehaviorSubject.create();
    public final Observable<SyncData<ImmutableSet<BalanceItem>>>                 balances                        = _balanceSource.asObservable();
    private final BehaviorSubject<SyncData<ImmutableSet<FutureLeaveItem>>>           _futureLeaveSource              = BehaviorSubject.create();
    public final Observable<SyncData<ImmutableSet<FutureLeaveItem>>>             futureLeaves                    = _futureLeaveSource.asObservable();
    private final BehaviorSubject<TimeOffBalanceModel>                               _currentBalanceSource           = BehaviorSubject.create();
    public final Observable<TimeOffBalanceModel>                                 obsBalance                      = _currentBalanceSource.asObservable();
    /**
     * Period, visible-employee and field-permission streams start with no value and are only fed
     * by their State update methods; none of them is kept in Model or saved.
     */
    private final BehaviorSubject<LeavePeriodModel>                                  _periodSource                   = BehaviorSubject.create();
    public final Observable<LeavePeriodModel>                                    obsPeriod                       = _periodSource.asObservable();
    private final BehaviorSubject<TimeOffTypeModel>                                  _currentTypeSource              = BehaviorSubject.create();
    public final Observable<TimeOffTypeModel>                                    obsCurrentType                  = _currentTypeSource.asObservable();
    private final BehaviorSubject<TimeOffDateModel>                                  _currentDateSource              = BehaviorSubject.create();
    public final Observable<TimeOffDateModel>                                    obsDate                         = _currentDateSource.asObservable();
    private final BehaviorSubject<List<String>>                                      _currentVisibleEmployeesSource  = BehaviorSubject.create();
    public final Observable<List<String>>                                        obsVisibleEmployees             = _currentVisibleEmployeesSource.asObservable();
    private final BehaviorSubject<List<String>>                                      _fieldPermissionSource          = BehaviorSubject.create();
    public final Observable<List<String>>                                        obsFieldPermission              = _fieldPermissionSource.asObservable();
    /*
    * Time off Requests
    * */
    private final BehaviorSubject<DetectState<TimeOffRequestItem>>                   _requestsSource                 = BehaviorSubject.create();
    public final Observable<DetectState<TimeOffRequestItem>>                     obsRequests                     = _requestsSource.asObservable();
    /**
     * Separate request lists keyed by storage item id; the same mutable map instance is emitted
     * after each change.
     */
    private final BehaviorSubject<Map<String, DetectState<TimeOffRequestItem>>>      _requestsMapSource              = BehaviorSubject.create();
    public final Observable<Map<String, DetectState<TimeOffRequestItem>>>        obsRequestsMap                  = _requestsMapSource.asObservable();

    /**
     * Holds only the newest request plus the total count; see updateTimeOffRecent.
     */
    private final BehaviorSubject<SyncData<TimeOffRequestItem>>                      _recentTimeOffSource            = BehaviorSubject.create();
    public final Observable<SyncData<TimeOffRequestItem>>                        obsRecentTimeOff                = _recentTimeOffSource.asObservable();

    @Override
    protected void onInitState(Object savedState, Action0 completeHandler) {
        // Any saved state that is not an Object[] becomes an empty array, so every field keeps its
        // Model default.
        Object[] parameters = savedState instanceof Object[] ? (Object[])savedState : new Object[0];
        Model model = new Model();
        // State wraps this same Model object, so the field assignments below are visible through
        // state.
        state = new State(model);

        // Each slot is read by its onSave position and is used only if the array is long enough
        // and the type matches. For example, a saved array of length 3 restores slots 0 to 2, and
        // requestState and recentData keep their defaults.
        model.timeOffLeave      = parameters.length > 0 && parameters[0]  instanceof TimeOffLeave?(TimeOffLeave)parameters[0]: model.timeOffLeave;
        model.balanceData       = parameters.length > 1 && parameters[1]  instanceof SyncData? (SyncData)parameters[1]: model.balanceData;
        model.futureLeaveData   = parameters.length > 2 && parameters[2]  instanceof SyncData? (SyncData<ImmutableSet<FutureLeaveItem>>)parameters[2]: model.futureLeaveData;
        model.requestState      = parameters.length > 3 && parameters[3]  instanceof DetectState? (DetectState<TimeOffRequestItem>)parameters[3] : model.requestState;
        model.recentData        = parameters.length > 4 && parameters[4]  instanceof SyncData ? (SyncData<TimeOffRequestItem>) parameters[4] :model.recentData;
        // Future leaves always restart as an empty, unsynced set, which replaces whatever slot 2
        // restored.
        model.futureLeaveData   = new SyncData<>(new ImmutableSet<>(new FutureLeaveItem[0]), false);

        // Republishes the restored values; requestStates is always the fresh empty map here
        // because it is never saved.
        _leaveSource                    .onNext(model.timeOffLeave);
        _balanceSource                  .onNext(model.balanceData);
        _requestsSource                 .onNext(model.requestState);
        _recentTimeOffSource            .onNext(model.recentData);
        _requestsMapSource              .onNext(model.requestStates);

        //Clean current create action models when start app
        _currentDateSource              .onNext(new TimeOffDateModel(null, null));
        _currentTypeSource              .onNext(new TimeOffTypeModel(null, null));
        _currentBalanceSource           .onNext(new TimeOffBalanceModel(null, null));
        // Called only after every initial emission, so code waiting for completion sees populated
        // streams.
        completeHandler.call();
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // The three sync actions use CancelDispatchingRule, while request syncs use
        // CancelExecutingRule as noted below.
        return new Rule[]{
            new CancelDispatchingRule(SyncBalanceAction.class),
            new CancelDispatchingRule(SyncFutureLeaveAction.class),
            new CancelDispatchingRule(SyncTimeOffLeaveAction.class),

            // cancel executing of an old action if give a new one.
            new CancelExecutingRule(SyncTimeOffRequestAction.class),
        };
    }

    /**
     * Stores all data that need to be saved to a storage.
     *
     * @return The data need to be saved.
     */
    @Override
    protected Object onSave() {
        // The slot order must match the indices read in onInitState; requestStates, the period and
        // the create-flow streams are not saved.
        return new Object[] {state.model().timeOffLeave, state.model().balanceData, state.model().futureLeaveData, state.model().requestState, state.model().recentData};
    }

    @Override
    protected boolean hasChanged(Date expiry) {
        // True if any of the three has changed since the expiry; timeOffLeave and recentData are
        // not checked.
        return state.model().balanceData.data.hasChanged(expiry) ||
               state.model().futureLeaveData.data.hasChanged(expiry) ||
               state.model().requestState.hasChanged(expiry);
    }

    // update state
    public class State extends ReadyState<Model> {
        /**
         * ReadyState keeps the Model as this.model, the same object the store reads through
         * state.model().
         */
        public State(Model model) { super(model); }

        public void updateTimeOffLeave(TimeOffLeave timeOffLeave) {
            // Null is replaced by an empty TimeOffLeave, so the model and subscribers never hold
            // null here.
            this.model.timeOffLeave = timeOffLeave != null ? timeOffLeave : new TimeOffLeave();
            _leaveSource.onNext(this.model.timeOffLeave);
        }

        public void updateBalances(Collection<BalanceItem> balances) {
            // Each call wraps the collection in a new ImmutableSet marked as synced, so an earlier
            // emission is never changed in place.
            this.model.balanceData = new SyncData<>(new ImmutableSet<>(balances), true);
            _balanceSource.onNext(this.model.balanceData);
        }

        public void updateFutureLeaves(Collection<FutureLeaveItem> futureLeaves) {
            this.model.futureLeaveData = new SyncData<>(new ImmutableSet<>(futureLeaves), true);
            _futureLeaveSource.onNext(this.model.futureLeaveData);
        }

        public void updateCurrentBalance(String employeeName, Collection<BalanceItem> balances) {
            // A null list is ignored; the result is only emitted and not stored in Model, so it is
            // not saved.
            if (balances == null) return;
            _currentBalanceSource.onNext(new TimeOffBalanceModel(employeeName, new ImmutableSet<>(balances)));
        }

        public void updateCurrentPeriod(LeavePeriodModel model) {
            // Unlike the other update methods there is no null check, so null is passed to
            // subscribers as is.
            _periodSource.onNext(model);
        }

        public void updateCurrentType(String typeName, List<TimeOffTypeItem> types) {
            // Type, date, permission and visible-employee updates follow the same pattern: null
            // input is ignored and the value is only emitted.
            if (types == null) return;
            _currentTypeSource.onNext(new TimeOffTypeModel(typeName, types));
        }

        public void updateCurrentDate(String employeeName, List<ApproveDateModel> days) {
            if (days == null) return;
            _currentDateSource.onNext(new TimeOffDateModel(employeeName, days));
        }

        public void updateFieldPermission(List<String> permissions) {
            if (permissions == null) return;
            _fieldPermissionSource.onNext(permissions);
        }

        public void updateVisibleEmployee(List<String> employeeNames) {
            if (employeeNames == null) return;
            _currentVisibleEmployeesSource.onNext(employeeNames);
        }

        public void updateTimeOffRequests(DetectResult<TimeOffRequestItem> response, LoadType previousLoadType, long currentItemId, boolean hasJumpToItemCommand) {
            if (response == null) return;
            // ShareHelper merges the response into the previous state using the previous load
            // type, the current item id and the jump flag; the result replaces requestState.
            model.requestState = ShareHelper.updateDetectState(response, this.model.requestState, previousLoadType, currentItemId, hasJumpToItemCommand);
            _requestsSource.onNext(this.model.requestState);
        }

        public void updateTimeOffRequests(String storageItemId, DetectResult<TimeOffRequestItem> response, LoadType previousLoadType, long currentItemId, boolean hasJumpToItemCommand) {
            // Null responses and empty keys are ignored, so no map entry is made for an empty id.
            if (response == null|| StringHelper.isEmpty(storageItemId)) return;

            DetectState<TimeOffRequestItem> tmpState = this.model.requestStates.get(storageItemId);
            // A key seen for the first time starts from a new, empty DetectState before the merge.
            tmpState = ShareHelper.updateDetectState(response, tmpState == null ? new DetectState<>(): tmpState, previousLoadType, currentItemId, hasJumpToItemCommand);
            this.model.requestStates.put(storageItemId, tmpState);

            _requestsMapSource.onNext(this.model.requestStates);
        }
        public void updateTimeOffRecent(DetectResult<TimeOffRequestItem> response) {
            // Only the first item is kept. A null response or empty item list gives null data, but
            // the data is still marked as synced, so an empty result replaces older data.
            this.model.recentData = new SyncData<>(response == null || CollectionHelper.isEmpty(response.items) ? null : response.items.get(0), true);
            // For example, a response with 3 items and totalCount 12 stores item 0 with total 12;
            // a null response leaves total null.
            this.model.recentData.total = response != null ? response.totalCount : null;
            _recentTimeOffSource.onNext(this.model.recentData);
        }
    }

    /**
     * The defaults are non-null, unsynced empty values, so hasChanged and the first subscribers
     * never get null before data is restored or synced.
     */
    public static class Model {
        protected TimeOffLeave timeOffLeave = new TimeOffLeave();
        protected SyncData<TimeOffRequestItem> recentData = new SyncData<>(null, false);
        protected SyncData<ImmutableSet<BalanceItem>> balanceData = new SyncData<>(new ImmutableSet<>(new BalanceItem[0]), false);
        protected SyncData<ImmutableSet<FutureLeaveItem>> futureLeaveData = new SyncData<>(new ImmutableSet<>(new FutureLeaveItem[0]), false);

        public DetectState<TimeOffRequestItem> requestState = new DetectState<>();
        /**
         * This map is not saved by onSave, so keyed request lists start empty at each start.
         */
        public Map<String, DetectState<TimeOffRequestItem>> requestStates = new HashMap<>();
    }
}
