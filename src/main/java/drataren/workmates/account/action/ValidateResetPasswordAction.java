/*
 * Asks the server whether a password-reset user id and token are still valid, and records the
 * outcome in the signup store. backgroundExecutor posts the JSON body and maps the reply to an
 * ErrorModel. applyChangeOnBackground then hands that value to the SignupStore state that getStore
 * returns.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class ValidateResetPasswordAction extends AsyncActionBase<SignupStore.State, ErrorModel> {
    protected final String userId;
    protected final String token;

    public ValidateResetPasswordAction(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected Observable<ErrorModel> backgroundExecutor() {
        // The arguments give the three keys first and then their values in the same order, so a
        // new field needs a key and a value at matching positions.
        String dataString = JsonHelper.getJsonString("userId",
                "token", "androidAppId",
                userId,
                token,
                "YOUR_ANDROID_APP_ID");

        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getValidateUpdatePasswordUrl(), dataString)
                .map(new Func1<HttpResult<String>, ErrorModel>() {
                    @Override
                    public ErrorModel call(HttpResult<String> result) {
                        // A successful response maps to null, so null means the pair was accepted.
                        // Otherwise the body is parsed as an ErrorModel, with null given as the
                        // default.
                        return result.isSuccess() ? null
                                : JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(SignupStore.State state, ErrorModel data) {
        state.validateUpdatePassword(data);
    }
}
