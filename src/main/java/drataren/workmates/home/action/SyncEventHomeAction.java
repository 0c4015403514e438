/*
 * Fetches home event models and stores them in the home store without conversion. A loading flag
 * in the fifth position of UpdateHomeLoadingAction is turned on before the request and off when
 * results are stored or the request fails.
 */
package drataren.workmates.home.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncEventHomeAction extends AsyncActionBase<HomeStore.State, List<HomeEventModel>> {

    @Override
    protected Observable<List<HomeEventModel>> backgroundExecutor() {
        Type type = new TypeToken<List<HomeEventModel>>() {
        }.getType();
        // This is the last of the five loading flags, so it does not collide with the announcement
        // or company event flags.
        new UpdateHomeLoadingAction(null, null, null, null, true).start();
         // The map passes the list through unchanged, only widening ArrayList to List to fit the
         // declared result type.
         return NetworkHelper.rxNetwork.get(type, WebApiUrl.getEventHomePageUrl(90), new ArrayList<HomeEventModel>())
                 .map(new Func1<ArrayList<HomeEventModel>, List<HomeEventModel>>() {
            @Override
            public List<HomeEventModel> call(ArrayList<HomeEventModel> homeEventModels) {
                return homeEventModels;
            }
        });
    }

    /**
     * The flag is turned off first, then refreshHomeEvent replaces the stored events.
     */
    @Override
    protected void applyChangeOnBackground(HomeStore.State mutableState, List<HomeEventModel> homeEventModels) {
        new UpdateHomeLoadingAction(null, null, null, null, false).start();
        mutableState.refreshHomeEvent(homeEventModels);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    /**
     * Without this reset the home event flag would stay true after a failed request.
     */
    @Override
    protected ErrorDecision onError(Throwable throwable, int errorCount) {
        new UpdateHomeLoadingAction(null, null, null, null, false).start();
        return super.onError(throwable, errorCount);
    }
}
