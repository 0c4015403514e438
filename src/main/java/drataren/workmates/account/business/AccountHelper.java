/*
 * Builds RxJava Observables for the account lifecycle: email existence checks, signup by email or
 * by Google or Microsoft tokens, signup login, and password change, reset and update. It also
 * covers terms acceptance, role and status changes, and profile and settings fetches. Most methods
 * go through NetworkHelper.rxNetwork and map the HttpResult into a message string, a Boolean or a
 * model, with HTTP_SUCCESS and FORBIDDEN_USER travelling in the same string stream as server error
 * codes. Some requests are posted without a token, while others carry the token given to
 * buildApiHeader. It also reads profile data straight from Google and Microsoft Graph, and turns
 * server error codes into localized messages.
 */
package drataren.workmates.account.business;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.account.model.EmailExistCheckingResult;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.OAuthSignupResult;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.model.SignupProfileModel;
import drataren.workmates.account.model.SignupStatus;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.model.TokenModel;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountHelper {
    /**
     * Emitted in place of a server error code when a call answers 204. It shares the string stream
     * with error codes, so it must stay distinct from any of them.
     */
    public static final String HTTP_SUCCESS = "HTTP_OK";

    /**
     * Emitted by createObsToChangePassword when the server answers 403, without the body being
     * read.
     */
    public static final String FORBIDDEN_USER = "Forbidden User";

    public static Observable<EmailExistCheckingResult> createObsForCheckExistEmail(String email) {
        // The email is URL-encoded before it goes into the URL, so characters such as + and @
        // reach the server intact.
        return NetworkHelper.rxNetwork.get(WebApiUrl.getUserExistUrl(URLEncoder.encode(email)),
                NetworkHelper.getSimpleHeader())
                .flatMap(new Func1<HttpResult<String>, Observable<EmailExistCheckingResult>>() {
                    @Override
                    public Observable<EmailExistCheckingResult> call(final HttpResult<String> httpResult) {
                        return Observable.create(new Observable.OnSubscribe<EmailExistCheckingResult>() {
                            @Override
                            public void call(Subscriber<? super EmailExistCheckingResult> observer) {
                                // Each response becomes one EmailExistCheckingResult, with a fresh
                                // instance as the deserialization default. The HTTP status is
                                // copied onto it in every case, so a subscriber can tell, for
                                // example, a 404 from a 200.
                                EmailExistCheckingResult result = JsonHelper.deSerialize(
                                        EmailExistCheckingResult.class, httpResult.data, new EmailExistCheckingResult());
                                result.responseCode = httpResult.responseCode;
                                observer.onNext(result);
                                observer.onCompleted();
                            }
                        });
                    }
                });
    }

    public static Observable<String> createObsForSendInstructionToUpdatePassword(final String email) {
        // Keys come first, then the values in matching order, pairing email and androidAppId. The
        // body is built when the method is called, not on subscription, and it is posted without
        // the auth token.
        String dataString = JsonHelper.getJsonString("email",
                "androidAppId",
                email,
                "YOUR_ANDROID_APP_ID");

        return NetworkHelper.rxNetwork
                .postWithoutToken(WebApiUrl.getRequestForgotPasswordUrl(), dataString)
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(HttpResult<String> result) {
                        // 204 means the instructions were sent. Any other status emits the error
                        // field of the body parsed as ErrorModel, with a new ErrorModel as the
                        // default.
                        String message = result.responseCode == 204

                                ? HTTP_SUCCESS
                                : JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel()).error;
                        return Observable.just(message);
                    }

                });
    }

    public static Observable<String> createObsToChangePassword(String oldPassword, String newPassword) {
        // A JSONException is only printed. The object keeps whatever keys were put before the
        // failure, and the request is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("oldPassword", oldPassword);
            data.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getChangePasswordUrl(), data.toString())
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(HttpResult<String> result) {
                        // Checks run in this order: 204 gives HTTP_SUCCESS, 403 gives
                        // FORBIDDEN_USER, and any other status gives the error field parsed from
                        // the body.
                        if (result.responseCode == 204)
                            return Observable.just(HTTP_SUCCESS);

                        if (result.responseCode == 403)
                            return Observable.just(FORBIDDEN_USER);

                        ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel());
                        return Observable.just(error.error);

                    }
                })
                .subscribeOn(Schedulers.newThread()) // to run on a background thread
                .observeOn(AndroidSchedulers.mainThread()); // to get/process result on a main thread
    }

    /**
     * Posts with no body and emits only whether the status counted as success. An overload further
     * down adds a username to the URL.
     */
    public static Observable<Boolean> createObsForResetPassword() {
        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getResetPasswordUrl(), null)
                .flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(HttpResult<String> result) {
                        return Observable.just(result.isSuccess());
                    }
                });
    }

    public static Observable<String> createObsSendVerify(String email) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            String dataString = jsonObject.toString();
            return NetworkHelper.rxNetwork
                    .postWithoutToken(WebApiUrl.getSignUpEmailUrl(), dataString)
                    .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                        @Override
                        public Observable<String> call(HttpResult<String> result) {
                            String message = result.responseCode == 204
                                    ? HTTP_SUCCESS
                                    : JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel()).error;
                            return Observable.just(message);
                        }
                    });
        } catch (JSONException e) {
            // Reached only if building the body throws. The caller then gets a one-item stream and
            // no request is made.
            return Observable.just("");
        }
    }

    public static Observable<SignupDataModel> createObsSignupWithThirdParty(final String email, final String token, final SignUpType type) {

        // The work runs inside the subscription using NetworkHelper.post, which returns the
        // HttpResult directly, so the subscribing thread performs the network call.
        return Observable.create(new Observable.OnSubscribe<SignupDataModel>() {
            @Override
            public void call(Subscriber<? super SignupDataModel> observer) {
                JSONObject param = new JSONObject();

                try {
                    param.put("email", email);
                    param.put("provider", type.toString().toLowerCase(Locale.ROOT));
                    param.put("accessToken", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // HttpResult is used as a raw type here, so its data is typed Object, hence the
                // String casts below.
                HttpResult result = NetworkHelper.post(WebApiUrl.getOauthSignUpUrl(), param.toString());

                // Only a 200 is parsed as a signup result. Even then, a non-empty error field
                // turns it into onError, so success needs both the status and an empty error.
                if (result.responseCode == 200) {
                    // The model combines the caller's email and third-party token with the
                    // server's signup token and tenant flag.
                    SignupDataModel dataModel = new SignupDataModel();
                    dataModel.email = email;

                    OAuthSignupResult data = JsonHelper.deSerialize(OAuthSignupResult.class, (String) result.data, new OAuthSignupResult());
                    dataModel.apiSignupToken = data.signupToken;
                    dataModel.tenantExists = data.tenantExists;
                    dataModel.thirdPartyToken = token;
                    dataModel.type = type;

                    if (StringHelper.isEmpty(data.error)) {
                        observer.onNext(dataModel);
                        observer.onCompleted();
                    } else {
                        observer.onError(new ActionThrowable(data.error));
                    }
                } else {
                    // A non-200 response is parsed as ErrorModel, and its error field is raised
                    // through ActionThrowable.
                    ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, (String) result.data, new ErrorModel());
                    observer.onError(new ActionThrowable(error.error));
                }
            }
        });
    }

    public static Observable<SignUpStatus> createObsForCheckSignupStatus(String email) {
        return NetworkHelper.rxNetwork
                .get(WebApiUrl.getCheckSignUpUrl(email))
                .map(new Func1<HttpResult<String>, SignUpStatus>() {
                    @Override
                    public SignUpStatus call(HttpResult<String> result) {
                        // There are three outcomes. Null from deserializing (null is the default)
                        // gives Invalid, a status equal to Completed gives Completed, and any
                        // other status value gives InProgress.
                        SignupStatus resultData = JsonHelper.deSerialize(SignupStatus.class, result.data, null);
                        if (resultData == null) {
                            return SignUpStatus.Invalid;
                        } else if (StringHelper.equals(resultData.status, "Completed")) {
                            return SignUpStatus.Completed;
                        } else {
                            return SignUpStatus.InProgress;
                        }
                    }
                });
    }

    public static Observable<String> createObsForSignupLogin(final String signupToken) {
        // Builds its own JSON headers, which have no Mobile_AuthToken entry, unlike
        // buildApiHeader.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "");
        headers.put("Content-Type", "application/json");

        JSONObject param = new JSONObject();

        try {
            param.put("signupToken", signupToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getSignUpLogInpUrl(), param.toString(), headers)
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(HttpResult<String> result) {

                        TokenModel token = JsonHelper.deSerialize(TokenModel.class, result.data, new TokenModel());
                        // A non-empty token is also stored in
                        // AuthenticationStore.instance.tempAccessToken, a change to shared state
                        // made before the token is emitted.
                        if (token != null && !StringHelper.isEmpty(token.token))
                            AuthenticationStore.instance.tempAccessToken = token.token;

                        return Observable.just(token.token);

                    }
                });
    }

    /**
     * Returns the raw HttpResult so a caller can inspect the status;
     * createObsForAcceptPrivacyPolicy wraps it as a Boolean.
     */
    public static Observable<HttpResult<String>> createObsForAcceptPrivacyPolicyResult() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getAcceptPrivacyPolicyUrl(), null);
    }

    /**
     * Raw-result counterpart for terms and conditions; createObsForAcceptTermCondition reduces it
     * to success or failure.
     */
    public static Observable<HttpResult<String>> createObsForAcceptTermConditionResult() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getAcceptTermConditionUrl(), null);
    }

    public static Observable<Boolean> createObsForAcceptPrivacyPolicy() {
        return createObsForAcceptPrivacyPolicyResult()
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        return result.isSuccess();
                    }
                });
    }

    public static Observable<Boolean> createObsForAcceptTermCondition() {
        return createObsForAcceptTermConditionResult()
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        return result.isSuccess();
                    }
                });
    }

    public static Observable<String> createObsForUpdatePassword(final String userId, final String token, final String newPassword) {
        // Uses the array overload, where keys and values pair by index: newPassword with
        // newPassword, userId with userId, token with token, and the app id with androidAppId.
        String dataString = JsonHelper.getJsonString(new String[]{"newPassword", "userId", "token", "androidAppId"},
                new String[]{newPassword, userId, token, "YOUR_ANDROID_APP_ID"});

        return NetworkHelper.rxNetwork.postWithoutToken(WebApiUrl.getUpdatePasswordUrl(), dataString)
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(HttpResult<String> result) {
                        // The body is parsed once per response. The inner Observable emits the
                        // token if it is non-empty, and otherwise fails with the body's error
                        // field wrapped in ActionThrowable.
                        final TokenModel tokenModel = JsonHelper.deSerialize(TokenModel.class, result.data, new TokenModel());
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> observer) {
                                if (!StringHelper.isEmpty(tokenModel.token)) {
                                    observer.onNext(tokenModel.token);
                                    observer.onCompleted();
                                } else {
                                    observer.onError(new ActionThrowable(tokenModel.error));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the Google profile on the calling thread with the access token in the query string.
     * A null response or any parse failure returns a model with none of these fields set, instead
     * of throwing.
     */
    public static SignupProfileModel getGoogleProfile(String accessToken) {
        SignupProfileModel result = new SignupProfileModel();

        HttpResult<String> googleHttpResult = NetworkHelper.getExternalUrl("https://www.googleapis.com/plus/v1/people/me?access_token=" + accessToken, null);
        if (googleHttpResult == null)
            return result;

        String json = googleHttpResult.data;
        try {
            // Expects name.givenName, name.familyName, image.isDefault and image.url. A missing
            // key or a wrongly typed value throws and is caught below. The fields stay unset
            // because they are assigned only after every read succeeds.
            JSONObject jsonObject = new JSONObject(json);

            // Get user name
            JSONObject jsonObjectName = (JSONObject) jsonObject.get("name");
            String givenName = (String) jsonObjectName.get("givenName");
            String familyName = (String) jsonObjectName.get("familyName");

            // Get image
            JSONObject jsonObjectImage = (JSONObject) jsonObject.get("image");
            boolean isDefault = jsonObjectImage.getBoolean("isDefault");
            // The token and a size parameter are appended with &, so the image URL is expected to
            // already carry a query string.
            String imageUrl = jsonObjectImage.get("url") + "&access_token=" + accessToken + "&sz=300";

            result.firstName = givenName;
            result.lastName = familyName;
            // A default Google image is stored as an empty avatar rather than as its URL.
            result.avatar = isDefault ? "" : imageUrl;
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getGoogleError(String json) {
        return "Cannot connect to Google Service";
    }

    private static final String ROOT_GRAPH_URL = "https://graph.microsoft.com/v1.0";

    /**
     * Reads /me from Microsoft Graph with a bearer token on the calling thread. A null response or
     * a parse failure returns the model without names.
     */
    public static SignupProfileModel getOfficeProfile(String accessToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);

        SignupProfileModel result = new SignupProfileModel();

        HttpResult<String> msHttpResult = NetworkHelper.getExternalUrl(ROOT_GRAPH_URL + "/me", headers);
        if (msHttpResult == null)
            return result;

        String json = msHttpResult.data;
        try {
            JSONObject jsonObject = new JSONObject(json);

            // The avatar is not downloaded here. It is set to the /me/photo/$value endpoint, and
            // the bearer header is kept alongside it because fetching that URL needs the same
            // authorization.
            result.office365Header = new HashMap<>();
            result.office365Header.put("Authorization", "Bearer " + accessToken);
            result.avatar = String.format("%s/%s", ROOT_GRAPH_URL + "/me", "photo/$value");
            // JSON null is checked explicitly because casting JSONObject.NULL to String would
            // throw ClassCastException, which this catch does not handle.
            result.firstName = jsonObject.get("givenName") == JSONObject.NULL ? null : (String) jsonObject.get("givenName");
            result.lastName = jsonObject.get("surname") == JSONObject.NULL ? null : (String) jsonObject.get("surname");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getOfficeError(String json) {
        return "Cannot connect to Microsoft Service";
    }

    /**
     * Authorized by the token passed in, through buildApiHeader, rather than by any stored
     * session.
     */
    public static Observable<NewPeople> createObsForGetProfile(String accessToken) {
        return NetworkHelper.rxNetwork
                .getThrowWhenNull(NewPeople.class,
                        WebApiUrl.getProfileUrl(),
                        buildApiHeader(accessToken));
    }

    /**
     * Status 417 is accepted as well as success, so the token is passed through for it too. Any
     * other status, or a null result, emits null.
     */
    public static Observable<String> createObsValidation(final String apiToken) {
        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getValidationUrl(), null)
                .map(new Func1<HttpResult<String>, String>() {
                    @Override
                    public String call(HttpResult<String> result) {
                        return result != null && (result.isSuccess() || result.responseCode == 417)
                                ? apiToken
                                : null;
                    }
                });
    }

    /**
     * Maps a server error code to a localized message. An empty code and any unknown code both
     * give signup_unknown, and EmailExists returns a fixed English string instead of a resource.
     */
    public static String getSignUpMessage(Context context, String error) {
        if(StringHelper.isEmpty(error)) return context.getResources().getString(R.string.signup_unknown);

        switch (error) {
            case "CompanyCreationDisabled":
                return context.getResources().getString(R.string.signup_company_creation_disabled);

            case "UserExists":
                return context.getResources().getString(R.string.signup_email_exists);

            case "EmailExists":
                return "Email Exists.";

            case "CompanyCreationInProgress":
                return context.getResources().getString(R.string.signup_company_creation_in_progress);

            case "CompanyUserJoinDisabled":
                return context.getResources().getString(R.string.signup_company_user_join_disabled);

            case "SignupStartedForEmail":
                return context.getResources().getString(R.string.signup_started_for_email);

            case "NewPasswordSameAsCurrent":
                return context.getResources().getString(R.string.password_same_as_current_error);

            case "PublicEmail":
                return context.getResources().getString(R.string.signup_public_email);

            case "SignupUnavailable":
                return context.getResources().getString(R.string.signup_unavailable);

            case "UserIsInactive":
                return context.getResources().getString(R.string.user_is_inactive_error);

            default:
                return context.getResources().getString(R.string.signup_unknown);
        }
    }

    /**
     * Same pattern for sign-in codes. InvalidCredentials, InvalidMobileApp and AccountPending
     * share one message, while AccountInaccessible and AccountInactive map to different resources.
     */
    public static String getSignInMessage(Context context, String error) {
        if(StringHelper.isEmpty(error)) return context.getResources().getString(R.string.signin_unknown);

        switch (error) {
            case "InvalidCredentials":
            case "InvalidMobileApp":
                return context.getResources().getString(R.string.signin_invalid_credentials);

            case "AccountUnverified":
                return context.getResources().getString(R.string.account_unverified);

            case "AccountInaccessible":
                return context.getResources().getString(R.string.account_inactive_message);

            case "AccountInactive":
                return context.getResources().getString(R.string.account_inactive);

            case "CompanyInaccessible":
                return context.getResources().getString(R.string.company_terminated_message);

            case "AccountTemporarilyLocked":
                return context.getResources().getString(R.string.signin_account_temporarily_locked);

            case "AccountPending":
                return context.getResources().getString(R.string.signin_invalid_credentials);

            case "WorkmatesIsDisabled":
                return context.getResources().getString(R.string.workmates_disabled_for_company);

            case "DisconnectedWithHrCloud":
                return context.getResources().getString(R.string.adp_disconnected_with_hrcloud);

            case "UnregisteredWithHrCloud":
                return context.getResources().getString(R.string.adp_unregistered_with_hrcloud);

            case "AccountHasNoEmployee":
                return context.getResources().getString(R.string.account_has_no_employee);

            default:
                return context.getResources().getString(R.string.signin_unknown);
        }
    }

    /**
     * createObsSignupWithThirdParty sends the constant name, lowercased, as the provider, so
     * renaming GOOGLE or MICROSOFT changes the request.
     */
    public enum SignUpType {
        EMAIL,
        GOOGLE,
        MICROSOFT,
        NONE
    }

    /**
     * Result type of createObsForCheckSignupStatus, separate from the SignupStatus model it is
     * derived from.
     */
    public enum SignUpStatus {
        Completed,
        InProgress,
        Invalid
    }

    /**
     * Overload of createObsForResetPassword that puts a username into the reset URL and likewise
     * emits only success or failure.
     */
    public static Observable<Boolean> createObsForResetPassword(String username) {
        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getResetPasswordUrl(username), null)
                .flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(HttpResult<String> result) {
                        return Observable.just(result.isSuccess());
                    }
                });
    }

    public static Observable<Boolean> createObsForChangeRole(String userId, String roleId) {
        // Builds a body with a single role key. A JSON failure is only printed, and the request
        // still goes out.
        JSONObject param = new JSONObject();
        try {
            param.put("role", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetworkHelper.rxNetwork
                .put(WebApiUrl.getChangeRoleUrl(userId), param.toString())
                .flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(HttpResult<String> result) {
                        return Observable.just(result.isSuccess());
                    }
                });
    }

    public static Observable<Boolean> createObsForChangeStatus(final String userId, AccountStatusType status, final boolean isSendEmail) {
        // The status enum's toString becomes the accountStatus value sent in the PUT body.
        String param = JsonHelper.getJsonString("accountStatus", status.toString());

        return NetworkHelper.rxNetwork
                .put(WebApiUrl.getChangeStatusUrl(userId), param)
                .flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(HttpResult<String> result) {
                        boolean success = result.isSuccess();
                        // Chains a second request, and its result replaces the first. With success
                        // and isSendEmail false, true is emitted directly; a failed change emits
                        // false and no activation is resent.
                        return isSendEmail && success
                                ? AccountHelper.createObsForResendActivation(userId)
                                : Observable.just(success);
                    }
                });
    }

    /**
     * Posts with no body to resend activation for the user and emits whether the status counted as
     * success.
     */
    public static Observable<Boolean> createObsForResendActivation(String userId) {
        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getResendActivationUrl(userId), null)
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        return result.isSuccess();
                    }
                });
    }

    /**
     * Headers for calls authorized by an explicit token: the token goes in Mobile_AuthToken
     * alongside JSON content headers. The profile, settings and Core HR fetches all use this map.
     */
    public static Map<String, String> buildApiHeader(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "");
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("Mobile_AuthToken", token);

        return headers;
    }

    /**
     * Settings fetch authorized by the token passed in, using the shared header map.
     */
    public static Observable<SettingsModel> createObsGetSetting(String apiToken) {
        return NetworkHelper.rxNetwork
                .getThrowWhenNull(SettingsModel.class,
                        WebApiUrl.getSettingsUrl(),
                        buildApiHeader(apiToken));
    }

    /**
     * Same request shape as the settings fetch, but it reads the Core HR presence model from its
     * own URL.
     */
    public static Observable<CoreHrPresentAPIModel> createObsGetCoreHrPresent(String apiToken) {
        return NetworkHelper.rxNetwork
                .getThrowWhenNull(CoreHrPresentAPIModel.class,
                        WebApiUrl.getCheckCoreHrPresentUrl(),
                        buildApiHeader(apiToken));
    }
}
