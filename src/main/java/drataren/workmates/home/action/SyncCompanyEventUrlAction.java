/*
 * Fetches from the backend whether the user may create company events, along with the page to do
 * it. The result is stored in the home store on the background path.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.model.CompanyEventModel;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Loads whether the user may create company events and where.
 */
public class SyncCompanyEventUrlAction extends AsyncActionBase<HomeStore.State, CompanyEventModel> {
    @Override
    protected Observable<CompanyEventModel> backgroundExecutor() {
        // The null default is cast to CompanyEventModel so that Java picks the get overload that
        // takes the model type.
        return NetworkHelper.rxNetwork.get(CompanyEventModel.class, WebApiUrl.getCreateCompanyEventUrl(), (CompanyEventModel) null);
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, CompanyEventModel data) {
        // A null result leaves the stored company event model as it was.
        if (data != null)
            state.updateCompanyEventModel(data);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }
}
