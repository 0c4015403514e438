/*
 * Fetches an inbox access token from the web API and uses it with the mobile token to connect
 * InboxApp. backgroundExecutor fails at once when there is no mobile token and emits null when
 * chat is disabled in settings. Otherwise it maps the AccessToken response to its token string.
 * applyChangeOnBackground connects only when that string is not empty.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.AccessToken;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class GetInboxTokenAction extends AsyncActionBase<ThreadStore.State, String> {
    private String _mobileToken;

    //region Start
    public GetInboxTokenAction(String mobileToken) {
        super();

        _mobileToken = mobileToken;

        // Sets the base class's wait between retries to 5000, which applies to the RETRY decision
        // that onError returns.
        sleepForNextRetry = 5000;
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<String> backgroundExecutor() {
        if (StringHelper.isEmpty(_mobileToken)) {
            // This error reaches onError as a non-null Throwable, which returns RETRY for it.
            return Observable.error(new Throwable());
        }

        if (!SettingStore.instance.isChatEnabled()) {
            // Emits null, so applyChangeOnBackground sees an empty response and does not connect.
            return Observable.just(null);
        }

        return NetworkHelper.rxNetwork
                .get(AccessToken.class, WebApiUrl.getInboxAccessTokenUrl(), new AccessToken())
                .map(new Func1<AccessToken, String>() {
                    @Override
                    public String call(final AccessToken response) {
                        // A null response maps to a null token, which applyChangeOnBackground
                        // treats as empty.
                        return response != null ? response.accessToken : null;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, String response) {
        if (!StringHelper.isEmpty(response)){
            InboxApp.connect(response, _mobileToken);
        }
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // Every non-null error is retried whatever retryCount is; only a null error completes.
        return error != null ? ErrorDecision.RETRY : ErrorDecision.COMPLETE;
    }
    //endregion
}
