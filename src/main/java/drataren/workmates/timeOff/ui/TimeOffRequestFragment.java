/*
 * Lists time-off requests in pages, optionally limited to one employee and one time-off type, and
 * lets the user narrow them by leave date, approval status and type through three filter dialogs.
 * The current filter lives in _filter. Each change builds a new TimeOffRequestFilterValue and
 * updates the matching chip in the filter bar, then _sync pushes the value into _filterSource,
 * which feeds the request query in obsData, and starts a sync of the newest page. The initial,
 * next-page and newest-page actions that the base list calls all carry the same filter. With
 * showHeader set, the filter bar is hidden and a balance header for the chosen type appears above
 * the list.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.view.View;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.recruit.ui.SelectDateDialog;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncTimeOffRequestAction;
import drataren.workmates.timeOff.action.SyncTimeOffTypeAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffRequestFilterValue;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.store.TimeOffStore;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class TimeOffRequestFragment extends PagingListFragment<TimeOffRequestUIModel, TimeOffRequestViewHolder> {
    private final boolean _showPadding;
    private final boolean _showHeader;
    private final String _timeOffTypeId;
    private final String _employeeId;

    /**
     * Chip labels in the positions the handlers use: 0 is leave date, 1 is statuses, 2 is types.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[]{
        new HeaderFilterView.Filter("Leave Date", true),
        new HeaderFilterView.Filter("Statuses", true),
        new HeaderFilterView.Filter("Time Off Types", true), };
    /**
     * Holds the latest filter and replays it to each new subscriber, so the request query always
     * starts from the current filter.
     */
    private final BehaviorSubject<TimeOffRequestFilterValue> _filterSource = BehaviorSubject.create();

    private TimeOffBalanceHeaderView _balanceHeaderView;
    /**
     * Starts empty. The status, type and reset handlers replace it with a new value, and the date
     * handler builds a new value before filling in its dates.
     */
    private TimeOffRequestFilterValue _filter = new TimeOffRequestFilterValue();
    /**
     * Last date range chosen in the date dialog, handed back to the dialog when it is reopened.
     */
    private SelectTimeOffModel _model;
    private SelectDateDialog _dateDialog;
    private ApprovalFilterDialog _filterDialog;
    private TimeOffTypeFilterDialog _typeFilterDialog;

    /**
     * No employee or type limit, no header and no extra padding.
     */
    public TimeOffRequestFragment() {
        this(null, null, false, false);
    }

    public TimeOffRequestFragment(String employeeId, String timeOffTypeId, boolean showHeader, boolean showPadding) {
        _employeeId = employeeId;
        _showHeader = showHeader;
        _showPadding = showPadding;
        _timeOffTypeId = timeOffTypeId;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The type subscription fills the type dialog's choices, so it needs onInitView to have
        // created that dialog.
        return new SubscriptionInfo[]{
            dataView,
            moreDataView,
            new SubscriptionInfo<List<TimeOffTypeItem>>() {
                @Override
                protected Observable createDataSource() {
                    return new TimeOffUISource().getTimeOffTypes(_employeeId);
                }

                @Override
                protected void onDataChanging(List<TimeOffTypeItem> timeOffTypeItems) {
                    _typeFilterDialog.bindFilter(timeOffTypeItems);
                }
            },
            _balanceHeaderView == null ? null : new SubscriptionInfo<BalanceItem>() {
                @Override
                protected Observable<BalanceItem> createDataSource() {
                    return new TimeOffUISource()
                        .balances()
                        .map(new Func1<SyncData<List<BalanceItem>>, BalanceItem>() {
                            @Override
                            public BalanceItem call(SyncData<List<BalanceItem>> syncData) {
                                // Picks the first balance whose type id matches this fragment's
                                // type, or null when no data arrived or no balance matches.
                                if (syncData == null || syncData.data == null)
                                    return null;

                                for (BalanceItem item : syncData.data) {
                                    if (!StringHelper.equals(_timeOffTypeId, item.typeId))
                                        continue;

                                    return item;
                                }
                                return null;
                            }
                        });
                }

                @Override
                protected void onDataChanging(BalanceItem item) {
                    if (_balanceHeaderView != null)
                        _balanceHeaderView.bindData(item);
                }
            }};
    }

    @Override
    protected void onInitView() {
        txtEmptyText.setText(getString(drataren.workmates.R.string.there_are_no_time_off_requests));
        // The filter bar is shown only when there is no balance header.
        UIHelper.setVisibility(filterView, !_showHeader);
        separateLineView.setVisibility(View.GONE);
        filterView.bindFilter(_filters);
        // Seeds the filter stream so that obsData has a filter before any dialog is used.
        _filterSource.onNext(_filter);

        Context context = getContext();
        // Without a context, no dialogs or listeners are created and the padding below is not
        // applied.
        if (context == null)
            return;

        _dateDialog = new SelectDateDialog(context, true);
        _dateDialog.setTitleText("Leave Date");
        _dateDialog.showBack(false);
        _dateDialog.showClear(true);
        _dateDialog.setApplyAction(new Action1<SelectTimeOffModel>() {
            @Override
            public void call(SelectTimeOffModel model) {
                _model = model;
                // Keeps the status and type choices and clears both dates before taking them from
                // the new range.
                _filter = new TimeOffRequestFilterValue(null, null, _filter.statuses, _filter.typeIds);

                if (model != null) {
                    // The start is cut to midnight; the end is cut to its day and then passed
                    // through getEndDate.
                    _filter.startDate = DateTimeHelper.getDateWithoutTime(model.start);
                    _filter.endDate = DateTimeHelper.getEndDate(DateTimeHelper.getDateWithoutTime(model.end));
                    // A range missing either end still stores the end it has, but its chip shows
                    // as cleared.
                    if (model.start == null || model.end == null)
                        filterView.clearCurrentFilter(0);
                    else
                        filterView.setCurrentFilter(0, _filters[0].text);
                } else {
                    _filter.endDate = null;
                    _filter.startDate = null;
                    filterView.clearCurrentFilter(0);
                }

                // The reset button appears only while some filter is active.
                filterView.showReset(_filter.isSearch());
                _sync();
            }
        });

        _filterDialog = new ApprovalFilterDialog(context);
        _filterDialog.setTitle("Statuses");
        _filterDialog.setApplyListener(new Action1<List<FilterDialog.Filter>>() {
            @Override
            public void call(List<FilterDialog.Filter> list) {
                // The chip shows the label with the number of statuses chosen, or goes back to
                // empty when none are chosen.
                if (!CollectionHelper.isEmpty(list))
                    filterView.setCurrentFilter(1, ShareHelper.getFilterMenuText(_filters[1].text, list.size()));
                else
                    filterView.clearCurrentFilter(1);

                // Statuses are stored as one string from getFilterString; the item listener splits
                // it by comma to preselect the dialog.
                _filter = new TimeOffRequestFilterValue(_filter.startDate, _filter.endDate, ShareHelper.getFilterString(list), _filter.typeIds);
                filterView.showReset(_filter.isSearch());
                _sync();
            }
        });

        _typeFilterDialog = new TimeOffTypeFilterDialog(context);
        _typeFilterDialog.setTitle("Time Off Types");
        _typeFilterDialog.setApplyListener(new Action1<List<FilterDialog.Filter>>() {
            @Override
            public void call(List<FilterDialog.Filter> list) {
                if (!CollectionHelper.isEmpty(list))
                    filterView.setCurrentFilter(2, ShareHelper.getFilterMenuText(_filters[2].text, list.size()));
                else
                    filterView.clearCurrentFilter(2);

                // Only the type ids change; dates and statuses carry over.
                _filter = new TimeOffRequestFilterValue(_filter.startDate, _filter.endDate, _filter.statuses, ShareHelper.getFilterString(list));

                filterView.showReset(_filter.isSearch());
                _sync();
            }
        });

        filterView.setResetListener(new Action0() {
            @Override
            public void call() {
                // Reset starts from an empty filter and also clears the selection in each dialog,
                // so a reopened dialog shows nothing chosen.
                _filter = new TimeOffRequestFilterValue();
                _typeFilterDialog.clearFilter();
                _filterDialog.clearFilter();
                _dateDialog.setModel(null);
                _model = null;
                _sync();
            }
        });

        filterView.setItemListener(new Action2<Integer, Boolean>() {
            @Override
            public void call(Integer position, Boolean isFirst) {
                // Each tap reopens the dialog for that chip, preloaded with the current choice;
                // positions other than 0 to 2 are ignored.
                if (position == null || _filter == null)
                    return;

                if (position == 0) {
                    _dateDialog.setModel(_model);
                    _dateDialog.show();
                } else if (position == 1) {
                    _filterDialog.selectFilters(ShareHelper.getListByComma(_filter.statuses));
                    _filterDialog.show();
                } else if (position == 2) {
                    _typeFilterDialog.selectFilters(ShareHelper.getListByComma(_filter.typeIds));
                    _typeFilterDialog.show();
                }
            }
        });

        // In header mode the list has no padding; otherwise, if showPadding is set, 44dp converted
        // to pixels is added as extra padding on the root view.
        if (_showHeader) {
            recyclerView.setPadding(0, 0, 0, 0);
        } else if (_showPadding) {
            int paddingDp = 44;
            int paddingPx = UIHelper.convertDpToPx(getResources(), paddingDp);
            UIHelper.setExtraPadding(rootView, 0, paddingPx, 0, 0);
        }
    }

    @Override
    protected void onUpdateUI() {
        // Tells the header whether any requests are loaded.
        if (_balanceHeaderView != null)
            _balanceHeaderView.showRequest(hasData);
    }

    @Override
    protected ActionBase action() {
        // The first load refreshes balances when there is a header, plus the time-off types of the
        // signed-in user, then returns a LoadChange request sync for the base list to run.
        if (_balanceHeaderView != null)
            new SyncBalanceAction().start();
        new SyncTimeOffTypeAction(AuthenticationStore.getUserId()).start();
        return new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.LoadChange, _filter);
    }

    @Override
    protected ActionBase nextAction() {
        // Loads the next page with the same type and filter.
        return new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.LoadMore, _filter);
    }

    @Override
    protected ActionBase previousAction() {
        // Fetching the newest requests also refreshes the balance shown in the header.
        if (_balanceHeaderView != null)
            new SyncBalanceAction().start();
        return new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.Latest, _filter);
    }

    @Override
    protected Observable<Boolean> obsMore() {
        TimeOffStore timeOffStore = StoreFactory.get(TimeOffStore.class);
        // Without the store there is no more-items signal.
        if (timeOffStore == null)
            return null;

        // With no type id the whole request state is checked; with a type id, that type's entry in
        // the per-type map is checked.
        if (StringHelper.isEmpty(_timeOffTypeId)) {
            return timeOffStore.obsRequests
                .map(new Func1<DetectState<TimeOffRequestItem>, Boolean>() {
                    @Override
                    public Boolean call(DetectState<TimeOffRequestItem> detectState) {
                        return ShareHelper.hasMoreItems(detectState, _filter);
                    }
                });
        } else {
            return timeOffStore.obsRequestsMap
                .map(new Func1<Map<String, DetectState<TimeOffRequestItem>>, Boolean>() {
                    @Override
                    public Boolean call(Map<String, DetectState<TimeOffRequestItem>> map) {
                        return ShareHelper.hasMoreItems(map.get(_timeOffTypeId), _filter);
                    }
                });
        }
    }

    @Override
    protected void addHeader(Context context) {
        // The header is created only in header mode; the balance subscription and the header
        // checks elsewhere rely on this field staying null otherwise.
        if (!_showHeader)
            return;
        _balanceHeaderView = new TimeOffBalanceHeaderView(context);
        dataView.header(_balanceHeaderView);
    }

    @Override
    protected boolean isSearch() {
        return _filter.isSearch();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Observable<Collection<TimeOffRequestUIModel>> obsData() {
        TimeOffUISource timeOffSource = new TimeOffUISource();
        // Both queries take the filter stream, so each filter that _sync emits re-runs the
        // displayed query.
        return StringHelper.isEmpty(_timeOffTypeId) ? timeOffSource.getTimeOffRequests(_employeeId, _filterSource.asObservable()) :
               timeOffSource.getTimeOffRequests(_timeOffTypeId, _employeeId, _filterSource.asObservable());
    }

    @Override
    protected boolean isAction(ActionBase actionBase, Throwable err) {
        // Only request syncs count as this list's actions; balance and type syncs do not.
        return actionBase instanceof SyncTimeOffRequestAction;
    }

    @Override
    protected HeaderAndFooterRecyclerAdapter<TimeOffRequestUIModel, TimeOffRequestViewHolder> getAdapter() {
        // Items get 8dp of padding in header mode and none otherwise.
        int paddingItem = _showHeader ? UIHelper.convertDpToPx(getResources(), 8) : 0;
        return new TimeOffRequestAdapter(paddingItem);
    }

    private void _sync() {
        // The new filter is emitted before the sync starts, so the list switches to the filtered
        // query and then requests the newest page for it.
        _filterSource.onNext(_filter);
        new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.Latest, _filter).start();
    }
}
