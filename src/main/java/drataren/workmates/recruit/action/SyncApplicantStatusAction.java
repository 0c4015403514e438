/*
 * Fetches the full list of applicant statuses in one request and hands it to RecruitStore's state.
 * It extends AsyncActionBase, whose backgroundExecutor receives no store model, because the
 * request needs nothing from the current state.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncApplicantStatusAction extends AsyncActionBase<RecruitStore.State, List<ApplicantStatus>> {
    @Override
    protected StoreBase<RecruitStore.State> getStore() {
        return StoreFactory.get(RecruitStore.class);
    }

    @Override
    protected Observable<List<ApplicantStatus>> backgroundExecutor() {
        // The anonymous subclass captures List<ApplicantStatus>, so Gson knows the element type.
        Type type = new TypeToken<List<ApplicantStatus>>() {
        }.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getApplicantStatusUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, List<ApplicantStatus> result) {
        // The whole parsed list goes to updateApplicantStatus in one call.
        state.updateApplicantStatus(result);
    }
}
