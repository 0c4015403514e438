/*
 * Builds the RxJava streams that time-off screens observe by mapping and combining the time-off
 * store's observables with the people list, the setting store and caller-supplied UI streams.
 * Every stream method returns null when no store was obtained. Otherwise it returns an Observable
 * whose functions rebuild the whole result from the latest values on each emission.
 * Employee-specific results ignore store models that belong to a different employee. Request lists
 * share one type lookup from _getTypesMap and one select-and-filter step in _filterRequests. Some
 * mappers change the objects they receive: they sort the store's date list and write balances and
 * selection ranges into type and week models.
 */
package drataren.workmates.timeOff.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.DateModel;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffBalanceModel;
import drataren.workmates.timeOff.model.TimeOffDateModel;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.model.TimeOffLeaveUIModel;
import drataren.workmates.timeOff.model.TimeOffRequestFilterValue;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;
import drataren.workmates.timeOff.model.TimeOffToday;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeModel;
import drataren.workmates.timeOff.model.TimeOffUpcoming;
import drataren.workmates.timeOff.model.TimeOffUpcomingDetail;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

public class TimeOffUISource {
    /**
     * Obtained once in the constructor; each stream method checks it and returns null instead of
     * an Observable when it is missing, so callers must handle a null stream.
     */
    private final TimeOffStore _timeOffStore;
    /**
     * Supplies the people collection that timeOffToday and upcoming join with leave data.
     */
    private final PeopleUISource _peopleUISource;

    /**
     * The store comes from StoreFactory, while a new people source is created for each instance.
     */
    public TimeOffUISource() {
        _timeOffStore = StoreFactory.get(TimeOffStore.class);
        _peopleUISource = new PeopleUISource();
    }

    /**
     * Emits a typeId-to-type lookup for the employee, or null while the current type model is
     * missing, has no items or belongs to another employee; the request methods treat null as not
     * ready and emit empty lists. When two items share a typeId, the later one in the list
     * replaces the earlier.
     */
    private Observable<Map<String, TimeOffTypeItem>> _getTypesMap(final TimeOffStore store, final String employeeId)
    {
        return store.obsCurrentType.map(new Func1<TimeOffTypeModel, Map<String, TimeOffTypeItem>>() {
            @Override
            public Map<String, TimeOffTypeItem> call(TimeOffTypeModel timeOffTypeModelSyncData) {
                if (timeOffTypeModelSyncData == null || timeOffTypeModelSyncData.items == null || !StringHelper.equals(employeeId, timeOffTypeModelSyncData.employeeId))
                {
                    return null;
                }

                Map<String, TimeOffTypeItem> typesMap = new HashMap<>();
                for (TimeOffTypeItem type : timeOffTypeModelSyncData.items) {
                    typesMap.put(type.typeId, type);
                }
                return typesMap;
            }
        });
    }

    /**
     * Hands ShareHelper.updatePagingFilter the output collection, the request state, the filter
     * and two functions: one turns a request item into a UI model, the other decides whether that
     * UI model is kept. Callers pass a fresh empty list and return it after this call.
     */
    private void _filterRequests(final Collection<TimeOffRequestUIModel> requestModels, final DetectState<TimeOffRequestItem> requestItemDetect, final Map<String, TimeOffTypeItem> typesMap, final TimeOffRequestFilterValue filter)
    {
        ShareHelper.updatePagingFilter(requestModels, requestItemDetect, filter,
                //Select
                new Func1<TimeOffRequestItem, TimeOffRequestUIModel>()
                {
                    @Override
                    public TimeOffRequestUIModel call(TimeOffRequestItem timeOffRequestItem) {
                        // A null request item looks up a null key; the name then stays null and
                        // the UI model is built around the null item.
                        TimeOffTypeItem type = typesMap.get(timeOffRequestItem == null ? null : timeOffRequestItem.timeOffTypeId);

                        // The display name prefers the employee's configured type name and falls
                        // back to the name carried on the request, so a type absent from the map
                        // still shows the request's stored name.
                        String name = null;
                        if (type != null) {
                            name = type.typeName;
                        } else if (timeOffRequestItem != null) {
                            name = timeOffRequestItem.timeOffTypeName;
                        }

                        return new TimeOffRequestUIModel(name, timeOffRequestItem);
                    }
                },
                //Filter
                new Func1<TimeOffRequestUIModel, Boolean>() {
                    @Override
                    public Boolean call(TimeOffRequestUIModel requestUIModel) {
                    // A null filter rejects every request, so no UI model passes until a filter
                    // value exists.
                    boolean valid = filter != null;
                        if (valid && filter.startDate != null && filter.endDate != null)
                        {
                            // Overlap test, applied only when both bounds are set: a request is
                            // kept when it ends on or after the filter start and starts on or
                            // before the filter end. With a filter from the 10th to the 15th, a
                            // request from the 8th to the 10th is kept and one from the 16th to
                            // the 18th is dropped.
                            valid = DateTimeHelper.compareDate(requestUIModel.item.endDate, filter.startDate) >= 0 && DateTimeHelper.compareDate(requestUIModel.item.startDate, filter.endDate) <= 0;
                        }

                        // Requests with no approval status skip this test and stay in; otherwise
                        // the string form of the status must be contained in filter.statuses.
                        if (valid && !StringHelper.isEmpty(filter.statuses) && requestUIModel.item.approvalStatus != null) {
                            valid = filter.statuses.contains(requestUIModel.item.approvalStatus.toString());
                        }

                        // An empty typeIds value means no type restriction.
                        if (valid && !StringHelper.isEmpty(filter.typeIds))
                        {
                            valid = filter.typeIds.contains(requestUIModel.item.timeOffTypeId);
                        }

                        return valid;
                    }
                }
        );
    }

    /**
     * Joins the people list with today's leaves; combineLatest emits nothing until both sources
     * have emitted, and each later emission from either one rebuilds the whole list.
     */
    public Observable<Collection<PeopleUIModel>> timeOffToday()
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _peopleUISource.peoples(),
                _timeOffStore.obsLeaves, new Func2<Collection<PeopleUIModel>, TimeOffLeave, Collection<PeopleUIModel>>() {
                    @Override
                    public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peopleUIModels, TimeOffLeave timeOffLeave) {
                        Collection<PeopleUIModel> peopleUIModelsResult = new ArrayList<>();

                        // A null leave model or an empty today list yields an empty collection,
                        // not null.
                        if (timeOffLeave != null && !CollectionHelper.isEmpty(timeOffLeave.today)) {
                            // People order drives the output order. A person with several today
                            // entries appears once per entry, each copy carrying that entry's
                            // lastChanged and timeOffType.
                            for (PeopleUIModel peopleUIModel : peopleUIModels) {
                                for (TimeOffToday timeOffToday : timeOffLeave.today) {
                                    if (StringHelper.equals(peopleUIModel.getId(), timeOffToday.employeeId)) {
                                        PeopleUIModel peopleUIModelResult = new PeopleUIModel(peopleUIModel.people, peopleUIModel.isOnline, timeOffToday.lastChanged, peopleUIModel.hasTimeOff);
                                        peopleUIModelResult.timeOffType = timeOffToday.timeOffType;
                                        peopleUIModelsResult.add(peopleUIModelResult);
                                    }
                                }
                            }
                        }
                        return peopleUIModelsResult;
                    }
                });
    }

    /**
     * Flattens upcoming leaves, grouped by date, into one people entry per matched leave, tagged
     * with its date and type.
     */
    public Observable<Collection<PeopleUIModel>> upcoming()
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _peopleUISource.peoples(),
                _timeOffStore.obsLeaves, new Func2<Collection<PeopleUIModel>, TimeOffLeave, Collection<PeopleUIModel>>() {
                    @Override
                    public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peopleUIModels, TimeOffLeave timeOffLeave) {
                        Collection<PeopleUIModel> peopleUIModelsResult = new ArrayList<>();

                        if (timeOffLeave != null && !CollectionHelper.isEmpty(timeOffLeave.upcoming)) {
                            for (TimeOffUpcoming timeOffUpcoming : timeOffLeave.upcoming) {
                                // Dates with no value or with no leaves are skipped entirely.
                                if (timeOffUpcoming.date != null && !CollectionHelper.isEmpty(timeOffUpcoming.leaves)) {
                                    // Counts every leave on the date, including leaves whose
                                    // employee is not in the people list. A date with three leaves
                                    // where two people match gives two entries, each with
                                    // numberTimeOff 3.
                                    int numberTimeOff = timeOffUpcoming.leaves.size();
                                    for (TimeOffUpcomingDetail timeOffUpcomingDetail : timeOffUpcoming.leaves) {
                                        for (PeopleUIModel peopleUIModel : peopleUIModels) {
                                            if (StringHelper.equals(peopleUIModel.getId(), timeOffUpcomingDetail.employeeId)) {
                                                PeopleUIModel peopleUIModelResult = new PeopleUIModel(peopleUIModel.people, peopleUIModel.isOnline, timeOffUpcomingDetail.lastChanged, peopleUIModel.hasTimeOff);
                                                peopleUIModelResult.timeOffType = timeOffUpcomingDetail.timeOffType;
                                                peopleUIModelResult.numberTimeOff = numberTimeOff;
                                                peopleUIModelResult.timeOffDate = timeOffUpcoming.date;
                                                peopleUIModelsResult.add(peopleUIModelResult);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return peopleUIModelsResult;
                    }
                });
    }

    /**
     * Turns the store's set of future leaves into a list ordered by TimeOffHelper.sortFutureLeave
     * and keeps the source's isSync flag, so the sync state passes through unchanged.
     */
    public Observable<SyncData<List<FutureLeaveItem>>> futureLeaves()
    {
        if (_timeOffStore == null) return null;

        return _timeOffStore.futureLeaves.map(new Func1<SyncData<ImmutableSet<FutureLeaveItem>>, SyncData<List<FutureLeaveItem>>>() {
            @Override
            public SyncData<List<FutureLeaveItem>> call(SyncData<ImmutableSet<FutureLeaveItem>> imSyncData) {
                List<FutureLeaveItem> futureLeaveItems = imSyncData.data.toList();
                Collections.sort(futureLeaveItems, new Comparator<FutureLeaveItem>()
                {
                    @Override
                    public int compare(FutureLeaveItem arg0, FutureLeaveItem arg1)
                    {
                        return TimeOffHelper.sortFutureLeave(arg0,arg1);
                    }
                });
                return new SyncData<>(futureLeaveItems, imSyncData.isSync);
            }
        });
    }

    /**
     * Same conversion as futureLeaves for balances, ordered by comparing each item's type with
     * LocalizeUtil.localeCompare.
     */
    public Observable<SyncData<List<BalanceItem>>> balances()
    {
        if (_timeOffStore == null) return null;

        return _timeOffStore.balances.map(new Func1<SyncData<ImmutableSet<BalanceItem>>, SyncData<List<BalanceItem>>>() {
            @Override
            public SyncData<List<BalanceItem>> call(SyncData<ImmutableSet<BalanceItem>> imSyncData) {
                List<BalanceItem> balanceItems = imSyncData.data.toList();
                Collections.sort(balanceItems, new Comparator<BalanceItem>()
                {
                    @Override
                    public int compare(BalanceItem arg0, BalanceItem arg1)
                    {
                        return LocalizeUtil.localeCompare(arg0.type, arg1.type);
                    }
                });
                return new SyncData<>(balanceItems, imSyncData.isSync);
            }
        });
    }

    /**
     * Emits the model's own items list, not a copy, and emits null while the model is missing or
     * belongs to a different employee.
     */
    public Observable<List<TimeOffTypeItem>> getTimeOffTypes(final String employeeId)
    {
        if (_timeOffStore == null) return null;

        return _timeOffStore.obsCurrentType.map(new Func1<TimeOffTypeModel, List<TimeOffTypeItem>>() {
            @Override
            public List<TimeOffTypeItem> call(TimeOffTypeModel timeOffTypeModelSyncData) {
                if (timeOffTypeModelSyncData == null || !StringHelper.equals(employeeId, timeOffTypeModelSyncData.employeeId) ) {
                    return null;
                }
                return timeOffTypeModelSyncData.items;
            }
        });
    }

    /**
     * Emits only after balances, obsBalance and obsCurrentType have each emitted, then rebuilds on
     * any change to one of the three.
     */
    public Observable<Collection<TimeOffTypeItem>> getTimeOffTypes(final String loginId, final String employeeId, final boolean includeInActive) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(_timeOffStore.balances, _timeOffStore.obsBalance, _timeOffStore.obsCurrentType,
                new Func3<SyncData<ImmutableSet<BalanceItem>>, TimeOffBalanceModel, TimeOffTypeModel, Collection<TimeOffTypeItem>>() {

            @Override
            public Collection<TimeOffTypeItem> call(SyncData<ImmutableSet<BalanceItem>> balanceItems, TimeOffBalanceModel balanceModel, TimeOffTypeModel timeOffTypeModelSyncData) {
                // results holds the same type objects as the model's items, so the availability
                // written below also changes those objects for every other reader of the model.
                List<TimeOffTypeItem> results = new ArrayList<>();
                if (timeOffTypeModelSyncData != null && timeOffTypeModelSyncData.items != null && StringHelper.equals(timeOffTypeModelSyncData.employeeId, employeeId)) {
                    results.addAll(timeOffTypeModelSyncData.items);
                }

                // Balance source priority: the employee's balance model when its employeeId
                // matches, otherwise the balances stream when employeeId equals loginId. Any other
                // case leaves items null, and no availability is filled.
                ImmutableSet<BalanceItem> items = null;
                if (balanceModel != null && StringHelper.equals(balanceModel.employeeId, employeeId)) {
                    items = balanceModel.items;
                }
                else if (balanceItems != null && StringHelper.equals(employeeId, loginId)) {
                    items = balanceItems.data;
                }

                // Settings are read at each emission rather than observed, so enabling balance
                // tracking only takes effect the next time one of the three sources emits.
                SettingsModel settings = SettingStore.instance.getSettingsModel();
                boolean isBalanceTrackingEnable = settings != null && settings.tenant != null && settings.tenant.isTimeOffBalanceTrackingEnabled;
                if (items != null && isBalanceTrackingEnable) {
                    for(TimeOffTypeItem typeItem: results) {
                        // Inactive types are still returned, but they get balance figures only
                        // when includeInActive is true.
                        if (typeItem.isActive || includeInActive) {
                            for (BalanceItem item : items) {
                                // The first balance with a matching typeId is used. Types with no
                                // matching balance keep whatever availability they already hold.
                                if (StringHelper.equals(typeItem.typeId, item.typeId)) {
                                    typeItem.availableHours = item.availableHours;
                                    typeItem.availableDays = item.availableDays;
                                    break;
                                }
                            }
                        }
                    }
                }

                return results;
            }
        });
    }

    /**
     * Uses the same source priority as the three-argument getTimeOffTypes, except that the
     * employee's balance model is chosen only when its items are set; with no usable source it
     * emits an empty list rather than null.
     */
    public Observable<Collection<BalanceItem>> getBalances(final String loginId, final String employeeId)
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(_timeOffStore.balances, _timeOffStore.obsBalance,
                new Func2<SyncData<ImmutableSet<BalanceItem>>, TimeOffBalanceModel, Collection<BalanceItem>>() {

            @Override
            public Collection<BalanceItem> call(SyncData<ImmutableSet<BalanceItem>> balanceItems, TimeOffBalanceModel balanceModel) {
                if (balanceModel != null && balanceModel.items != null && StringHelper.equals(employeeId, balanceModel.employeeId)) {
                    return balanceModel.items.toList();
                }
                if (balanceItems != null && balanceItems.data != null && StringHelper.equals(employeeId, loginId)) {
                    return balanceItems.data.toList();
                }
                return new ArrayList<>();
            }
        });
    }

    /**
     * Reuses getBalances, so it inherits that method's source choice and null return. It emits the
     * first balance whose typeId matches, or null when none does.
     */
    public Observable<BalanceItem> getBalanceById(String loginId, String employeeId, final String typeId)
    {
        Observable<Collection<BalanceItem>> obs = getBalances(loginId, employeeId);
        if (obs == null) return null;

        return obs.map(new Func1<Collection<BalanceItem>, BalanceItem>() {
            @Override
            public BalanceItem call(Collection<BalanceItem> balanceItems) {
                if (balanceItems == null) return null;

                for (BalanceItem balanceItem : balanceItems) {
                    if (StringHelper.equals(balanceItem.typeId, typeId)) {
                        return balanceItem;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Combines the calendar weeks, the employee's leave dates and the current selection. On each
     * week it marks the selected range and the stored leave ranges that touch that week.
     */
    public Observable<TimeOffLeaveUIModel> getTimeOffDates(final String employeeId, Observable<Collection<WeekUIModel>> weeksUI, Observable<SelectTimeOffModel> selectedValueUI)
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(weeksUI, _timeOffStore.obsDate, selectedValueUI,
                new Func3<Collection<WeekUIModel>, TimeOffDateModel, SelectTimeOffModel, TimeOffLeaveUIModel>()
                {
                    @Override
                    public TimeOffLeaveUIModel call(Collection<WeekUIModel> weekUIModels, TimeOffDateModel timeOffDateModel, SelectTimeOffModel selectTimeOffModel) {

                        List<DateModel> pastRanges = new ArrayList<>();
                        // A missing model or dates of another employee give no ranges, but the
                        // weeks are still updated with the selection.
                        if (timeOffDateModel != null && timeOffDateModel.dates != null && StringHelper.equals(employeeId, timeOffDateModel.employeeId))
                        {
                            // Sorts the store's date list in place; the range merge below relies
                            // on ascending order.
                            Collections.sort(timeOffDateModel.dates, new Comparator<Date>() {
                                @Override
                                public int compare(Date lhs, Date rhs) {
                                    return DateTimeHelper.compareDate(lhs, rhs);
                                }
                            });
                            // calendar holds the day that would extend the current range. Its
                            // starting value is never used for merging, because the first date
                            // always opens a range and resets calendar.
                            Calendar calendar = Calendar.getInstance();

                            DateModel range = null;
                            for (Date day : timeOffDateModel.dates) {
                                int compare = DateTimeHelper.compareDate(calendar.getTime(), day);
                                // Merge trace for sorted dates 3, 4, 4, 6: 3 opens a range and
                                // moves calendar to 4. The next 4 compares equal, so the range
                                // ends at 4 and calendar moves to 5. The repeated 4 falls before
                                // calendar and is skipped. 6 falls after calendar and opens a new
                                // range. Result: 3 to 4 and 6 to 6.
                                if (range == null || compare <= 0) {
                                    if (range == null || compare < 0) {
                                        range = new DateModel();
                                        range.start = day;
                                        pastRanges.add(range);
                                        calendar.setTime(day);
                                    }
                                    range.end = day;
                                    calendar.add(Calendar.DATE, 1);
                                }
                            }
                        }

                        // Each week object from weeksUI is changed in place and returned in the
                        // result, so the caller's week models hold these marks afterwards.
                        for(WeekUIModel week : weekUIModels)
                        {
                            // Selection bounds are copied only onto weeks that
                            // TimeOffHelper.isInWeek reports as overlapping and are cleared on all
                            // others, so marks from an earlier selection do not linger.
                            if (TimeOffHelper.isInWeek(week, selectTimeOffModel.start, selectTimeOffModel.end))
                            {
                                week.sStart = selectTimeOffModel.start;
                                week.sEnd = selectTimeOffModel.end;
                            }
                            else
                            {
                                week.sStart = null;
                                week.sEnd = null;
                            }

                            boolean hasPast = false;
                            week.pStarts = new ArrayList<>();
                            week.pEnds = new ArrayList<>();
                            for (DateModel date : pastRanges) {
                                if (TimeOffHelper.isInWeek(week, date.start, date.end)) {
                                    week.pStarts.add(date.start);
                                    week.pEnds.add(date.end);
                                    hasPast = true;
                                }
                            }
                            // Weeks touched by no range get null lists instead of empty ones.
                            if (!hasPast) {
                                week.pStarts = null;
                                week.pEnds = null;
                            }
                        }
                        return new TimeOffLeaveUIModel(pastRanges, weekUIModels);
                    }
                });
    }

    /**
     * Builds the filtered request list for an employee from all of the store's requests, and emits
     * an empty list while that employee's type map is not available.
     */
    public Observable<Collection<TimeOffRequestUIModel>> getTimeOffRequests(final String employeeId, Observable<TimeOffRequestFilterValue> selectedValueUI)
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(_timeOffStore.obsRequests, _getTypesMap(_timeOffStore, employeeId), selectedValueUI,
                new Func3<DetectState<TimeOffRequestItem>, Map<String, TimeOffTypeItem>, TimeOffRequestFilterValue, Collection<TimeOffRequestUIModel>>(){

                    @Override
                    public Collection<TimeOffRequestUIModel> call(DetectState<TimeOffRequestItem> requests, Map<String, TimeOffTypeItem> stringTimeOffTypeItemMap, TimeOffRequestFilterValue filterValue) {
                        ArrayList<TimeOffRequestUIModel> timeOffRequestUIModels = new ArrayList<>();
                        if (stringTimeOffTypeItemMap == null)
                        {
                            return timeOffRequestUIModels;
                        }

                        _filterRequests(timeOffRequestUIModels, requests, stringTimeOffTypeItemMap, filterValue);
                        return timeOffRequestUIModels;
                    }
                });
    }

    /**
     * Like the two-argument form, but takes only the requests kept under one time-off type in
     * obsRequestsMap; a type with no entry yields an empty list.
     */
    public Observable<Collection<TimeOffRequestUIModel>> getTimeOffRequests(final String timeOffTypeId, final String employeeId, Observable<TimeOffRequestFilterValue> selectedValueUI)
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(_timeOffStore.obsRequestsMap, _getTypesMap(_timeOffStore, employeeId), selectedValueUI,
                new Func3<Map<String, DetectState<TimeOffRequestItem>>, Map<String, TimeOffTypeItem>, TimeOffRequestFilterValue, Collection<TimeOffRequestUIModel>>()
                {
                    @Override
                    public Collection<TimeOffRequestUIModel> call(Map<String, DetectState<TimeOffRequestItem>> requestsMap, Map<String, TimeOffTypeItem> stringTimeOffTypeItemMap, TimeOffRequestFilterValue filterValue) {
                        ArrayList<TimeOffRequestUIModel> timeOffRequestUIModels = new ArrayList<>();

                        DetectState<TimeOffRequestItem> requests = requestsMap.get(timeOffTypeId);
                        if (requests == null || stringTimeOffTypeItemMap == null)
                        {
                            return timeOffRequestUIModels;
                        }

                        _filterRequests(timeOffRequestUIModels, requests, stringTimeOffTypeItemMap, filterValue);
                        return timeOffRequestUIModels;
                    }
                });
    }

    /**
     * Emits the most recent request with its resolved type name and the total request count taken
     * from the source.
     */
    public Observable<SyncData<TimeOffRequestUIModel>> getTimeOffRecent(final String employeeId)
    {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(_timeOffStore.obsRecentTimeOff, _getTypesMap(_timeOffStore, employeeId), new Func2<SyncData<TimeOffRequestItem>, Map<String, TimeOffTypeItem>, SyncData<TimeOffRequestUIModel>>() {

            @Override
            public SyncData<TimeOffRequestUIModel> call(SyncData<TimeOffRequestItem> timeOffRequestItemSyncData, Map<String, TimeOffTypeItem> typesMap) {
                // isSync is always taken from the source, whether or not a request can be built.
                boolean isSync = timeOffRequestItemSyncData != null && timeOffRequestItemSyncData.isSync;
                // A missing request, or a type map not yet available for the employee, yields
                // SyncData with null data.
                if (timeOffRequestItemSyncData == null || timeOffRequestItemSyncData.data == null || typesMap == null)
                {
                    return new SyncData<>(null, isSync);
                }

                // The type name falls back to the request's own name when the type is not in the
                // map, as in _filterRequests.
                TimeOffTypeItem type = typesMap.get(timeOffRequestItemSyncData.data.timeOffTypeId);
                TimeOffRequestUIModel request = new TimeOffRequestUIModel(type == null ? timeOffRequestItemSyncData.data.timeOffTypeName : type.typeName, timeOffRequestItemSyncData.data);
                request.totalRequest = timeOffRequestItemSyncData.total;
                return new SyncData<>(request, isSync);
            }
        });
    }

}
