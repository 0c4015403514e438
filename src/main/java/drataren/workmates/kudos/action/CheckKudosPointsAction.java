/*
 * Fetches the kudos points for one receiving employee from the points web API and stores the
 * result in KudosStore's state. backgroundExecutor builds the GET request and maps the reply to a
 * single string, and applyChangeOnBackground hands that string to the state.
 */
package drataren.workmates.kudos.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class CheckKudosPointsAction extends AsyncActionBase<KudosStore.State, String> {
    protected final String employeeId;

    public CheckKudosPointsAction(String employeeId) {
        this.employeeId = employeeId;
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected Observable<String> backgroundExecutor() {
        return NetworkHelper.rx_2.get(WebApiUrl.getPointsUrl() + "?receivingEmployeeId=" + employeeId)
                .map(new Func1<HttpResult<String>, String>() {
                    @Override
                    public String call(HttpResult<String> result) {
                        // On success the string is the JSON "points" field, or null when the body
                        // lacks that field or does not parse. On failure it is the error text read
                        // from the body as an ErrorModel, so the state receives either points or
                        // an error message in the same string.
                        if (result.isSuccess()) {
                            String points = null;
                            try {
                                points = new JSONObject(result.data).getString("points");
                            }
                            catch (Exception ignore){}
                            return points;
                        }
                        return JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel()).error;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, String result) {
        state.updateCheckKudosPoints(result);
    }
}
