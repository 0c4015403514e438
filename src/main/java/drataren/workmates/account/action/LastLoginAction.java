/*
 * Posts to the last-login endpoint for an authenticated user and maps the response to a success
 * flag. That flag is not applied to AuthenticationStore state.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Tells the backend the user is back in the app (sign-in, unlock, return from background).
 */
public class LastLoginAction extends AsyncActionBase<AuthenticationStore.State, Boolean> {
    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // When no one is authenticated this returns null instead of an Observable, so no request
        // is built.
        return AuthenticationStore.isAuthenticated()
                ? NetworkHelper.rxNetwork.post(WebApiUrl.getLastLoginUrl(), null).map((HttpResult<String> result) -> result != null && result.isSuccess())
                : null;
    }

    /**
     * The body is empty, so the success flag is dropped and the state is never changed.
     */
    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean data) {
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }
}
