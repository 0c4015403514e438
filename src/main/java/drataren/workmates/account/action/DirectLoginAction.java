/*
 * Logs in with an API token the caller already has. It fetches the profile and the settings for
 * that token in parallel, without the token validation step that LoginAction runs. The two results
 * are combined into a LoginModel, always tagged as an email login, and written into the
 * authentication store.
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
import rx.functions.Func2;

public class DirectLoginAction extends AsyncActionBase<AuthenticationStore.State, LoginModel> {
    private String _apiToken;

    public DirectLoginAction(String apiToken) {
        _apiToken = apiToken;
    }

    @Override
    protected Observable<LoginModel> backgroundExecutor() {
        // combineLatest emits only after both the profile and the settings observables have each
        // emitted at least once. After that it recombines whenever either one emits again.
        return Observable.combineLatest(
                AccountHelper.createObsForGetProfile(_apiToken),
                AccountHelper.createObsGetSetting(_apiToken),
                new Func2<People, SettingsModel, LoginModel>() {
                    @Override
                    public LoginModel call(People people, SettingsModel settingsModel) {
                        // The login type is fixed to EMAIL whatever way the token was obtained,
                        // and the token is stored in the model with the profile.
                        AuthenticationModel authModel = new AuthenticationModel(LoginAction.Type.EMAIL, people, _apiToken, false);
                        return new LoginModel(authModel, settingsModel, null);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, LoginModel data) {
        // Unlike LoginAction, this does not check for null and does not set the static isLogin
        // flag.
        state.login(data);
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }
}
