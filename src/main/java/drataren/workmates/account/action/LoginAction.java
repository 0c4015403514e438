/*
 * Base for login actions, which differ only in how they obtain an API token. Each one feeds that
 * token through server validation, then fetches the profile and settings, and builds a LoginModel
 * tagged with its login type. A null at any stage turns into a null model, which leaves the store
 * unchanged.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.LoginModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.models.SettingsModel;

import rx.Observable;
import rx.functions.Func1;

public abstract class LoginAction extends AsyncActionBase<AuthenticationStore.State, LoginModel> {

    /**
     * Login type, stored in the AuthenticationModel built on success.
     */
    public final Type type;
    /**
     * Static flag set to true here when a login model is applied to the store.
     */
    public static boolean isLogin;
    public enum Type{NONE, EMAIL, GOOGLE, MICROSOFT, ADP;}

    /**
     * Shape of the JSON the token endpoints return, filled by deserialization in the subclasses.
     */
    protected class ApiTokenResult {

        public String token;
        public Boolean success;
        public String error;
    }

    public LoginAction(Type type) {
        this.type = type;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected Observable<LoginModel> backgroundExecutor() {
        return getApiToken()
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(final String apiToken) {
                        // The validation observable emits the token to continue with, or null to
                        // stop the login.
                        return AccountHelper.createObsValidation(apiToken);
                    }
                })
                .flatMap(new Func1<String, Observable<LoginModel>>() {
                    @Override
                    public Observable<LoginModel> call(final String apiToken) {
                        if (apiToken == null)
                            return Observable.just(null);

                        return AccountHelper.createObsForGetProfile(apiToken)
                                .flatMap(new Func1<People, Observable<LoginModel>>() {
                                    @Override
                                    public Observable<LoginModel> call(final People people) {
                                        // A missing profile likewise ends with a null model, and
                                        // settings are not requested.
                                        if (people == null)
                                            return Observable.just(null);

                                        return AccountHelper.createObsGetSetting(apiToken).map(new Func1<SettingsModel, LoginModel>() {
                                            @Override
                                            public LoginModel call(SettingsModel settingsModel) {
                                                // The AuthenticationModel takes this action's type,
                                                // so email and third-party logins are told apart
                                                // downstream.
                                                AuthenticationModel authModel = new AuthenticationModel(type, people, apiToken, false);
                                                return new LoginModel(authModel, settingsModel, null);
                                            }
                                        });
                                    }
                                });
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, LoginModel data) {
        // A null model, from a failed validation or a missing profile, leaves both isLogin and the
        // state untouched.
        if (data != null) {
            isLogin = true;
            state.login(data);
        }
    }

    protected abstract Observable<String> getApiToken();
}
