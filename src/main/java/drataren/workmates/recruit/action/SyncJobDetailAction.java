/*
 * Fetches a single job by the id fixed at construction and passes it to the state's updateJob. The
 * reply is parsed straight into Job.class, so no TypeToken is needed, and nothing from the current
 * store state is read.
 */
package drataren.workmates.recruit.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Reloads one job (e.g. its applicant counts) into the job lists of RecruitStore.
 */
public class SyncJobDetailAction extends AsyncActionBase<RecruitStore.State, Job> {
    private final String _jobId;

    public SyncJobDetailAction(String jobId) {
        _jobId = jobId;
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore() {
        return StoreFactory.get(RecruitStore.class);
    }

    @Override
    protected Observable<Job> backgroundExecutor() {
        return NetworkHelper.rxNetwork.get(Job.class, WebApiUrl.getJobById(_jobId), null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, Job result) {
        state.updateJob(result);
    }
}
