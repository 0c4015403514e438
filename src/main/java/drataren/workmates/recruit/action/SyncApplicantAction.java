/*
 * Fetches one page of applicants and merges it into RecruitStore, either into the all-applicants
 * state or, given a job id, into that job's state. backgroundExecutor takes the current model,
 * picks the matching state, and works out the page index and last date for the load type. It then
 * builds the URL from the filter and parses the reply into a DetectResult. applyChangeOnBackground
 * writes the result back. The same job-id test picks the branch in both steps, so the page is
 * computed and stored against the same list.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantFilterValue;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.Observable;

/**
 * Loads a page of applicants, of all jobs or of one job, for a filter into RecruitStore.
 */
public class SyncApplicantAction extends ReadyStateAsyncActionBase<RecruitStore.State, RecruitStore.Model, DetectResult<Applicant>> {
    /**
     * Used both by the paging helper and as the page size in the URL, so the two agree.
     */
    private static final int PAGE_SIZE = 20;

    private final String _jobId;
    private final ApplicantFilterValue _filter;
    private final LoadType _loadType;

    public SyncApplicantAction(String jobId, ApplicantFilterValue filter, LoadType loadType) {
        _jobId = jobId;
        _filter = filter;
        _loadType = loadType;
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore() {
        return StoreFactory.get(RecruitStore.class);
    }

    @Override
    protected Observable<DetectResult<Applicant>> backgroundExecutor(RecruitStore.Model model) {
        // An empty job id selects the all-applicants state. A null model gives the paging helper a
        // null state, and so does a job id with no stored entry.
        DetectState<Applicant> state = model == null ? null
                : StringHelper.isEmpty(_jobId) ? model.applicantState : model.jobApplicants.get(_jobId);
        DetectPageModel page = ShareHelper.calPagingModel(_loadType, PAGE_SIZE, _filter, state);
        // _filter must not be null, since its fields are read directly. Each date bound is sent on
        // its own, even though isSearch counts a range only when both ends are set.
        String url = WebApiUrl.getRecruitApplicantUrl(_jobId, _loadType, _filter.search, _filter.status,
                _filter.applyStart, _filter.applyEnd, _filter.updateStart, _filter.updateEnd,
                page.pageIndex, PAGE_SIZE, page.lastDate);
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build
        // DetectResult<Applicant>.
        Type type = new TypeToken<DetectResult<Applicant>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, url, null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, DetectResult<Applicant> result) {
        // The load type, filter code and search flag go along with the result into whichever list
        // the job-id test picks.
        if (StringHelper.isEmpty(_jobId))
            state.updateApplicants(result, _loadType, _filter.code, _filter.isSearch());
        else
            state.updateJobApplicants(_jobId, result, _loadType, _filter.code, _filter.isSearch());
    }
}
