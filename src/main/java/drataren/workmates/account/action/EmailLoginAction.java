/*
 * Email login that resolves an API token in one of three ways: a token given to the constructor is
 * used directly, otherwise a given access token is used, otherwise email and password are posted
 * to the login endpoint. The token is then handed to LoginAction's validation, profile and
 * settings chain.
 */
package drataren.workmates.account.action;

import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class EmailLoginAction extends LoginAction {
    private String _apiToken;
    private String _username;
    private String _password;
    private String _accessToken;

    public EmailLoginAction(String apiToken) {
        // Both public constructors fix the type to EMAIL through the private one.
        this(Type.EMAIL);
        _apiToken = apiToken;
    }

    public EmailLoginAction(String userName, String password, String accessToken) {
        this(Type.EMAIL);
        _username = userName;
        _password = password;
        _accessToken = accessToken;
    }

    private EmailLoginAction(Type type) {
        super(type);
    }

    @Override
    protected Observable<String> getApiToken() {
        // An empty pre-supplied token selects the credential path, which itself first checks for
        // an access token.
        return StringHelper.isEmpty(_apiToken) ? _login(_username, _password) : Observable.just(_apiToken);
    }

    private Observable<String> _login(final String email, final String password) {
        // A non-empty access token skips the network login altogether.
        if (!StringHelper.isEmpty(_accessToken))
            return Observable.just(_accessToken);

        return Observable.create(subscriber -> {
                    // The post is sent without an auth token, since no token exists yet. The body
                    // carries the email, the password and the application id.
                    NetworkHelper.rxNetwork.postWithoutToken(
                            WebApiUrl.getLoginUrl(),
                            JsonHelper.getJsonString("email", "password", "androidAppId",
                                    email, password, ShareHelper.getApplicationId()))
                            .map(result -> {
                                // A fresh model stands in when the call fails. Its token is null,
                                // so a failed call reaches onError with a null message.
                                ApiTokenResult model = new ApiTokenResult();

                                if (result.isSuccess())
                                    model = JsonHelper.deSerialize(ApiTokenResult.class, result.data, null);

                                if (model == null || StringHelper.isEmpty(model.token))
                                    subscriber.onError(new ActionThrowable(model == null ? "" : model.error));
                                else {
                                    // The token is kept on the store as tempAccessToken before
                                    // being emitted down the chain.
                                    AuthenticationStore.instance.tempAccessToken = model.token;
                                    subscriber.onNext(StringHelper.isEmpty(model.token) ? "" : model.token);
                                    subscriber.onCompleted();
                                }

                                // The outcome goes through the outer subscriber, so the value map
                                // returns is never used; the inner subscribe starts the post when
                                // the outer observable is subscribed.
                                return null;
                            })
                            .subscribe();
                }
        );
    }
}
