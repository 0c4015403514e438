/*
 * Fetches one page of job openings and merges it into RecruitStore's jobs state.
 * backgroundExecutor derives the page index and last date from the current jobs state and the load
 * type. It then builds the URL from the filter's search text, status and date range, and parses
 * the reply. applyChangeOnBackground stores the page together with the load type and the filter's
 * code and search flag.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobFilterValue;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.Observable;

/**
 * Loads a page of job openings for a filter into RecruitStore.
 */
public class SyncJobAction extends ReadyStateAsyncActionBase<RecruitStore.State, RecruitStore.Model, DetectResult<Job>> {
    /**
     * Shared by the paging helper and the request, so both agree on the page length.
     */
    private static final int PAGE_SIZE = 20;

    private final JobFilterValue _filter;
    private final LoadType _loadType;

    public SyncJobAction(JobFilterValue filter, LoadType loadType) {
        _filter = filter;
        _loadType = loadType;
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore() {
        return StoreFactory.get(RecruitStore.class);
    }

    @Override
    protected Observable<DetectResult<Job>> backgroundExecutor(RecruitStore.Model model) {
        // A null model means no jobs state yet, which the paging helper receives as null.
        DetectPageModel page = ShareHelper.calPagingModel(_loadType, PAGE_SIZE, _filter, model == null ? null : model.jobState);
        // _filter must not be null. Start and end are sent separately, even when only one is set.
        String url = WebApiUrl.getRecruitJobUrl(_loadType, _filter.search, _filter.status, _filter.start, _filter.end,
                page.pageIndex, PAGE_SIZE, page.lastDate);
        // The TypeToken keeps the generic type, so Gson can parse DetectResult<Job>.
        Type type = new TypeToken<DetectResult<Job>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, url, null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, DetectResult<Job> result) {
        state.updateJobs(result, _loadType, _filter.code, _filter.isSearch());
    }
}
