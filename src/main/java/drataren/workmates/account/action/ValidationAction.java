/*
 * Checks with the server whether the current session is still accepted, posting an empty body to
 * the validation URL for the AuthenticationStore singleton.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class ValidationAction extends AsyncActionBase<AuthenticationStore.State, Boolean> {
    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // When no user is authenticated, no request is built and null is returned in place of an
        // Observable.
        return AuthenticationStore.isAuthenticated()
                ? NetworkHelper.rxNetwork.post(WebApiUrl.getValidationUrl(), null)
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        // A missing result counts as failure, so the stream emits true only for a
                        // non-null successful response.
                        return result != null && result.isSuccess();
                    }
                })
                : null;
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean data) {

    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }
}
