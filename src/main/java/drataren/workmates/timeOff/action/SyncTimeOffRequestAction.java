/*
 * Loads one page of time-off requests into TimeOffStore, either into the main request list or into
 * a list kept per time-off type id. backgroundExecutor receives a TimeOffStore.Model and picks the
 * matching DetectState. ShareHelper.calPagingModel then turns the load type, page size, filter and
 * state into a page index and last date, and the request URL is built from them.
 * applyChangeOnBackground routes the result by the same empty-or-not test on the type id, passing
 * the load type, filter code and search flag.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.model.TimeOffRequestFilterValue;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

/**
 * Loads a page of the signed-in user's time-off requests for a filter into TimeOffStore; with a
 * time-off type id, into that type's own list.
 */
public class SyncTimeOffRequestAction extends ReadyStateAsyncActionBase<TimeOffStore.State, TimeOffStore.Model, DetectResult<TimeOffRequestItem>> {
    /**
     * Used both in the paging calculation and as the page size in the URL, so the two stay in
     * step.
     */
    private static final int PAGE_SIZE = 20;

    private final String _timeOffTypeId;
    private final LoadType _loadType;
    private final TimeOffRequestFilterValue _filter;

    public SyncTimeOffRequestAction(String timeOffTypeId, LoadType loadType, TimeOffRequestFilterValue filter) {
        _timeOffTypeId = timeOffTypeId;
        _loadType = loadType;
        _filter = filter;
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<DetectResult<TimeOffRequestItem>> backgroundExecutor(TimeOffStore.Model model) {
        // A null model gives a null state. An empty or null type id selects requestState; any
        // other id selects that id's entry in requestStates.
        DetectState<TimeOffRequestItem> state = model == null ? null
                : StringHelper.isEmpty(_timeOffTypeId) ? model.requestState : model.requestStates.get(_timeOffTypeId);
        DetectPageModel page = ShareHelper.calPagingModel(_loadType, PAGE_SIZE, _filter, state);
        // _filter must not be null, since its fields are read directly here and again in
        // applyChangeOnBackground.
        String url = WebApiUrl.getTimeOffRequestUrl(_timeOffTypeId, _filter.typeIds, _loadType, _filter.statuses,
                _filter.startDate, _filter.endDate, page.pageIndex, PAGE_SIZE, page.lastDate);
        Type type = new TypeToken<DetectResult<TimeOffRequestItem>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, url, null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, DetectResult<TimeOffRequestItem> result) {
        // Uses the same empty test as backgroundExecutor, so the page is stored in the list its
        // paging was computed from.
        if (StringHelper.isEmpty(_timeOffTypeId))
            state.updateTimeOffRequests(result, _loadType, _filter.code, _filter.isSearch());
        else
            state.updateTimeOffRequests(_timeOffTypeId, result, _loadType, _filter.code, _filter.isSearch());
    }
}
