/*
 * Login through an external identity provider. A ready API token, when given, is used as is.
 * Otherwise the provider's access token is posted to the OAuth endpoint and exchanged for one, and
 * the result feeds LoginAction's validation, profile and settings chain. A token obtained this way
 * is also kept on the store as tempAccessToken.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.util.Locale;

public class ThirdPartyLoginAction extends LoginAction {

    protected final String _accessToken;
    protected final String _apiAccessToken;

    public ThirdPartyLoginAction(Type type, String accessToken) {
        // The two-argument form leaves the API token null, which forces the exchange with the
        // server.
        this(type, accessToken, null);
    }

    public ThirdPartyLoginAction(Type type, String accessToken, String apiAccessToken) {
        super(type);
        this._accessToken = accessToken;
        this._apiAccessToken = apiAccessToken;
    }

    @Override
    protected Observable<String> getApiToken() {
        // A non-empty API token skips the network exchange altogether.
        if (!StringHelper.isEmpty(_apiAccessToken))
            return Observable.just(_apiAccessToken);

        return NetworkHelper.rxNetwork.postWithoutToken(WebApiUrl.getOAuthenticationUrl(), getData())
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(HttpResult<String> result) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                if (result == null) {
                                    // A null HTTP result fails with an empty message.
                                    subscriber.onError(new ActionThrowable(""));
                                    return;
                                }

                                // The fallback instance means model is never null here, so only an
                                // empty token needs checking.
                                ApiTokenResult model = JsonHelper.deSerialize(ApiTokenResult.class, result.data, new ApiTokenResult());

                                if (!StringHelper.isEmpty(model.token)) {
                                    AuthenticationStore.instance.tempAccessToken = model.token;
                                    subscriber.onNext(StringHelper.isEmpty(model.token) ? "" : model.token);
                                    subscriber.onCompleted();
                                } else
                                    subscriber.onError(new ActionThrowable(model.error));
                            }
                        });
                    }
                });
    }

    protected String getData() {
        return JsonHelper.getJsonString("accessToken", "provider", "androidAppId",
                _accessToken, type.toString().toLowerCase(Locale.ROOT), ShareHelper.getApplicationId());
    }

    public static class AccessTokenResult {
        public String token;
        public String email;
    }
}
