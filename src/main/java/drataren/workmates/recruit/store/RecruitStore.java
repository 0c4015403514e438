/*
 * Keeps the recruit data in one Model and exposes each part as a BehaviorSubject-backed
 * observable: apps, jobs, applicants, per-job applicants and applicant statuses. onSave writes
 * four model fields as a positional Object[], and onInitState reads them back by the same indices,
 * so both must keep the order apps, jobs, applicants, statuses. After a restore, onInitState seeds
 * four subjects before signalling completion. Each State mutator replaces or edits a model field
 * and then emits it on the matching subject. Per-job applicants are neither saved nor seeded, so
 * obsJobApplicants first emits after updateJobApplicants.
 */
package drataren.workmates.recruit.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.recruit.action.SyncApplicantAction;
import drataren.workmates.recruit.action.SyncJobAction;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class RecruitStore extends FileStoreBase<RecruitStore.State> {
    /**
     * Each private subject is paired with a public read-only observable; subscribers get the
     * latest emitted value on subscribe.
     */
    private final BehaviorSubject<List<AppModel>> _appsSource = BehaviorSubject.create();
    public final Observable<List<AppModel>> obsApps = _appsSource.asObservable();

    private final BehaviorSubject<Map<String, ApplicantStatus>> _statusSource = BehaviorSubject.create();
    public final Observable<Map<String, ApplicantStatus>> obsStatuses = _statusSource.asObservable();

    private final BehaviorSubject<DetectState<Job>> _jobsSource = BehaviorSubject.create();
    public final Observable<DetectState<Job>> obsJobs = _jobsSource.asObservable();

    private final BehaviorSubject<DetectState<Applicant>> _applicantSource = BehaviorSubject.create();
    public final Observable<DetectState<Applicant>> obsApplicants = _applicantSource.asObservable();

    private final BehaviorSubject<Map<String, DetectState<Applicant>>> _jobApplicantSource = BehaviorSubject.create();
    public final Observable<Map<String, DetectState<Applicant>>> obsJobApplicants = _jobApplicantSource.asObservable();

    @Override
    protected void onInitState(Object savedData, Action0 onFinish) {
        Model model = new Model();
        state = new State(model);

        // Saved data that is null or not an array becomes an empty array, so every field falls
        // back to its Model default.
        Object[] tempData = savedData instanceof Object[] ? (Object[]) savedData : new Object[]{};

        // Each slot is checked by index and runtime type only; a short or mismatched array keeps
        // defaults for the rest. For example, a saved array of length 2 restores only apps and
        // jobs. The generic element types are not checked.
        model.apps = tempData.length > 0 && tempData[0] instanceof List ? (List<AppModel>) tempData[0] : model.apps;
        model.jobState = tempData.length > 1 && tempData[1] instanceof DetectState ? (DetectState<Job>) tempData[1] : model.jobState;
        model.applicantState = tempData.length > 2 && tempData[2] instanceof DetectState ? (DetectState<Applicant>) tempData[2] : model.applicantState;
        model.statusMap = tempData.length > 3 && tempData[3] instanceof Map ? (Map<String, ApplicantStatus>) tempData[3] : model.statusMap;

        // With no cached jobs, lastDate is cleared so the restored state does not keep a date for
        // data it no longer holds; applicants get the same treatment below.
        if (CollectionHelper.isEmpty(model.jobState.mainData))
            model.jobState.lastDate = null;

        if (CollectionHelper.isEmpty(model.applicantState.mainData))
            model.applicantState.lastDate = null;

        // Subjects are filled before onFinish, so observers see restored data by the time
        // initialization reports done.
        _appsSource.onNext(model.apps);
        _jobsSource.onNext(model.jobState);
        _statusSource.onNext(model.statusMap);
        _applicantSource.onNext(model.applicantState);

        onFinish.call();
    }

    @Override
    protected Object onSave() {
        // The order here must match the indices read in onInitState; jobApplicants is not
        // included, so per-job lists are not restored.
        return new Object[]{ state.model().apps, state.model().jobState, state.model().applicantState, state.model().statusMap };
    }

    @Override
    protected boolean hasChanged(Date lastDate) {
        // Reports a change for any lastDate, including null.
        return true;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // Registers a CancelExecutingRule for each of the two sync actions, jobs and applicants.
        return new Rule[]{
                new CancelExecutingRule(SyncJobAction.class),
                new CancelExecutingRule(SyncApplicantAction.class)
        };
    }

    //region State
    public class State extends ReadyState<Model> {
        public State(Model data) {
            super(data);
        }

        public void updateApps(List<AppModel> data){
            if (data == null) return;

            // The model keeps a copy, but the caller's original list is emitted, so observers and
            // model.apps hold different list instances. An empty list still replaces the cached
            // apps.
            model.apps = new ArrayList<>(data);
            _appsSource.onNext(data);
        }

        public boolean hasJobs(){
            // Counts only main job data; search results alone give false.
            return !CollectionHelper.isEmpty(model.jobState.mainData);
        }

        public void updateJobs(DetectResult<Job> data, LoadType loadType, long time, boolean hasError){
            // With null data the call returns early, so hasError and time are not recorded either.
            if (data == null) return;

            // Merging by load type is delegated to ShareHelper.updateDetectState, whose returned
            // state replaces the old one.
            model.jobState = ShareHelper.updateDetectState(data, model.jobState, loadType, time, hasError);
            _jobsSource.onNext(model.jobState);
        }

        public void updateApplicants(DetectResult<Applicant> data, LoadType loadType, long time, boolean hasError){
            if (data == null) return;

            model.applicantState = ShareHelper.updateDetectState(data, model.applicantState, loadType, time, hasError);
            _applicantSource.onNext(model.applicantState);
        }

        public void updateJobApplicants(String jobId, DetectResult<Applicant> data, LoadType loadType, long time, boolean hasError){
            // Both a null result and an empty jobId are ignored.
            if (data == null || StringHelper.isEmpty(jobId)) return;

            DetectState<Applicant> applicantState = model.jobApplicants.get(jobId);
            // A job seen for the first time starts from an empty DetectState.
            applicantState = ShareHelper.updateDetectState(data, applicantState == null ? new DetectState<>() : applicantState, loadType, time, hasError);

            model.jobApplicants.put(jobId, applicantState);
            // The same map instance is emitted on every update, with all jobs' states in it.
            _jobApplicantSource.onNext(model.jobApplicants);
        }

        public void updateApplicantStatus(List<ApplicantStatus> statuses){
            if (statuses == null)
                return;

            // Clearing first drops statuses that are missing from the new list.
            model.statusMap.clear();
            int index = 0;

            for (ApplicantStatus status : statuses){
                model.statusMap.put(status.id, status);
                // sortOrder records list position because the HashMap loses order. For example,
                // [A, B, C] get 0, 1, 2. With a duplicate id, the later status replaces the
                // earlier one in the map, but the index still advances.
                status.sortOrder = index++;
            }

            _statusSource.onNext(model.statusMap);
        }

        public void updateJob(Job data){
            if (data == null)
                return;

            // The changed job is applied to both main and search lists when each exists; the job
            // state is emitted even if neither list existed.
            if (model.jobState.mainData != null)
                model.jobState.mainData = model.jobState.mainData.update(data);

            if (model.jobState.searchData != null)
                model.jobState.searchData = model.jobState.searchData.update(data);

            _jobsSource.onNext(model.jobState);
        }
    }
    //endregion

    //region Model
    public static class Model {
        /**
         * Every field starts non-null, so onInitState and the State mutators can dereference them
         * without null checks.
         */
        public List<AppModel> apps = new ArrayList<>();
        public Map<String, ApplicantStatus> statusMap = new HashMap<>();

        public DetectState<Job> jobState = new DetectState<>();
        public DetectState<Applicant> applicantState = new DetectState<>();
        public Map<String, DetectState<Applicant>> jobApplicants = new HashMap<>();
    }
    //endregion
}
