/*
 * Fetches the recruit application list from the web API and stores it in RecruitStore's state.
 * backgroundExecutor supplies an Observable of the parsed list, applyChangeOnBackground hands a
 * List<AppModel> to the state, and getStore names the store whose state is changed.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncAppAction extends AsyncActionBase<RecruitStore.State, List<AppModel>> {

    @Override
    protected Observable<List<AppModel>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the full generic type List<AppModel> at runtime,
        // so the JSON body can be parsed into typed AppModel items rather than raw maps.
        Type type = new TypeToken<List<AppModel>>(){}.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getRecruitApplicationUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, List<AppModel> data) {
        // updateApps ignores null data, so a null payload leaves the cached apps and obsApps
        // unchanged.
        state.updateApps(data);
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore() {
        return StoreFactory.get(RecruitStore.class);
    }
}
