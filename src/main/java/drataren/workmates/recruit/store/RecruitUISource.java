/*
 * Builds filtered UI lists of jobs and applicants by combining store observables with a caller's
 * filter stream. Each getter uses combineLatest, so it emits only after every source has emitted
 * once, then rebuilds the whole list whenever any source changes. updateRecruit holds the shared
 * merge and filter logic; the getters supply how entities map to UI models and which models pass
 * the filter. Both stores are looked up once per instance, and getters return null when a needed
 * store is missing.
 */
package drataren.workmates.recruit.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantFilterValue;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobFilterValue;
import drataren.workmates.recruit.model.JobUIModel;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

public class RecruitUISource {
    private final TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);
    private final RecruitStore _recruitStore = StoreFactory.get(RecruitStore.class);

    /**
     * Fills target with search results first, then main data. In search mode, main items already
     * listed in the search results (by id) or failing conditionModel are skipped. Outside search
     * mode every main item that maps to a non-null model is added without filtering.
     */
    private <T extends EntityBase<String>, R> void updateRecruit(Collection<R> target, DetectState<T> state,
                                                                PageFilterValue filter, Func1<T, R> mapModel,
                                                                 final Func1<R, Boolean> conditionModel){

        // A null state leaves target untouched, so the caller gets an empty collection.
        if (state == null) return;

        boolean isSearch = filter.isSearch();
        // Ids already added from search results, used to skip duplicates from main data. For
        // example, search a, b plus main a, c gives a, b, c when all pass.
        List<String> searchIds = new ArrayList<>();

        if (isSearch && state.searchData != null) {
            for (T entity : state.searchData) {
                R uiModel = mapModel.call(entity);

                if (uiModel == null || conditionModel.call(uiModel) != true) continue;

                target.add(uiModel);
                searchIds.add(entity.getId());
            }
        }

        if (state.mainData != null) {
            for (T entity : state.mainData) {
                R uiModel = mapModel.call(entity);

                // Outside search mode conditionModel is never called, so the filter's search,
                // status and date fields have no effect there; models mapped to null are dropped
                // in both modes.
                if (uiModel == null || (isSearch && (searchIds.contains(entity.getId()) || conditionModel.call(uiModel) != true)))
                    continue;

                target.add(uiModel);
            }
        }
    }

    public Observable<Collection<JobUIModel>> getJobs(Observable<JobFilterValue> obsFilter){
        if (_recruitStore == null || _peopleStore == null)
            return null;

        // obsMapJobStatus comes from RecruitHelper.SUBJECT, so this list stays silent until a
        // RecruitState has been pushed there.
        return Observable.combineLatest(_recruitStore.obsJobs, _peopleStore.obsTempPeople,
                RecruitHelper.obsMapJobStatus(),
                obsFilter,
                (state, peopleMap, statusMap, filter) -> {
                    Collection<JobUIModel> result = new ArrayList<>();

                    updateRecruit(result, state, filter, new Func1<Job, JobUIModel>() {
                        @Override
                        public JobUIModel call(Job job) {
                            JobStatus status = statusMap.get(job.jobStatusId);
                            // The name of the status found by jobStatusId is preferred; a job
                            // whose id is missing from the map falls back to its own jobStatus
                            // text, so it is still listed.
                            String statusTitle = status != null ? status.getName() : job.jobStatus;
                            return new JobUIModel(job, statusTitle, peopleMap);
                        }
                    }, new Func1<JobUIModel, Boolean>() {
                        @Override
                        public Boolean call(JobUIModel model) {
                            boolean valid = true;

                            // The query is lowercased and split on single spaces; title, lead
                            // person short name and hiring group name are the searched fields, and
                            // absent ones are passed as null.
                            valid = valid && (filter.search == null
                                    || ShareHelper.searchByWords(filter.search.toLowerCase().split(" "), new String[]{model.job.jobTitle,
                                        model.leadPeople != null ? model.leadPeople.getShortName() : null,
                                        model.job.hiringManagerGroup != null ? model.job.hiringManagerGroup.groupName : null}));

                            // A null status filter accepts every job; otherwise jobStatusId must
                            // be in the list.
                            valid = valid && (filter.status == null
                                    || filter.status.contains(model.job.jobStatusId));

                            // The date range applies only when both start and end are set; a
                            // single bound is ignored.
                            valid = valid && (filter.start == null || filter.end == null
                                    || !(DateTimeHelper.compareDate(filter.start, model.createdOn) > 0
                                            || DateTimeHelper.compareDate(filter.end, model.createdOn) < 0));

                            return valid;
                        }
                    });

                    return result;
                });

    }

    /**
     * Shared by the all-applicants and per-job lists, so both apply the same mapping and filter.
     */
    private Collection<ApplicantUIModel> updateApplicant(DetectState<Applicant> state, Map<String, ApplicantStatus> statusMap,
                                                         ApplicantFilterValue filter){
        Collection<ApplicantUIModel> result = new ArrayList<>();

        updateRecruit(result, state, filter, new Func1<Applicant, ApplicantUIModel>() {
            @Override
            public ApplicantUIModel call(Applicant applicant) {
                ApplicantStatus status = statusMap.get(applicant.statusId);
                // Unlike jobs, an applicant whose statusId is missing from statusMap maps to null
                // and is dropped in both modes.
                return status == null ? null : new ApplicantUIModel(applicant, status.title);
            }
        }, new Func1<ApplicantUIModel, Boolean>() {
            @Override
            public Boolean call(ApplicantUIModel model) {
                boolean valid = true;

                String name = String.format("%s %s", model.applicant.firstName, model.applicant.lastName);

                valid = valid && (filter.search == null
                        || ShareHelper.searchByWords(filter.search.toLowerCase().split(" "), new String[]{name, model.applicant.jobTitle, model.applicant.jobLocation}));

                valid = valid && (filter.status == null
                        || filter.status.contains(model.applicant.statusId));

                // Apply dates and update dates are each filtered only when both bounds of that
                // pair are set.
                valid = valid && (filter.applyStart == null || filter.applyEnd == null
                        || DateTimeHelper.isInRange(model.createdOn, filter.applyStart, filter.applyEnd));

                valid = valid && (filter.updateStart == null || filter.updateEnd == null
                        || DateTimeHelper.isInRange(model.updatedOn, filter.updateStart, filter.updateEnd));

                return valid;
            }
        });

        return result;
    }

    public Observable<Collection<ApplicantUIModel>> getApplicants(Observable<ApplicantFilterValue> obsFilter){
        if (_recruitStore == null)
            return null;

        // A change in the status map alone also rebuilds the list, since titles and membership
        // depend on it.
        return Observable.combineLatest(_recruitStore.obsApplicants, _recruitStore.obsStatuses, obsFilter,
                new Func3<DetectState<Applicant>, Map<String, ApplicantStatus>, ApplicantFilterValue, Collection<ApplicantUIModel>>() {
                    @Override
                    public Collection<ApplicantUIModel> call(DetectState<Applicant> state,
                                                             Map<String, ApplicantStatus> statusMap, ApplicantFilterValue filter) {
                        return updateApplicant(state, statusMap, filter);
                    }
                });
    }

    public Observable<Collection<ApplicantUIModel>> getJobApplicants(final String pJobId, Observable<ApplicantFilterValue> obsFilter){
        if (_recruitStore == null)
            return null;

        return Observable.combineLatest(_recruitStore.obsJobApplicants, _recruitStore.obsStatuses, obsFilter,
                new Func3<Map<String, DetectState<Applicant>>, Map<String, ApplicantStatus>, ApplicantFilterValue, Collection<ApplicantUIModel>>() {
            @Override
            public Collection<ApplicantUIModel> call(Map<String, DetectState<Applicant>> appMap,
                                                     Map<String, ApplicantStatus> statusMap, ApplicantFilterValue filter) {
                // A job with no loaded applicants gives a null state and so an empty collection.
                // Because the store does not seed this map, nothing is emitted until some job's
                // applicants have been updated.
                DetectState<Applicant> state = appMap.get(pJobId);
                return updateApplicant(state, statusMap, filter);
            }
        });
    }
}
