/*
 * Drives the sign-in dialog. Each way in builds its sign-in action through _login, which keeps the
 * factory for reLogin and shows progress. Success is not taken from the action: the view listens
 * to AuthenticationStore.login, and the first session with a user hides progress and calls
 * _onLoginSuccess. Google and Microsoft accounts are first checked for a user; if there is none,
 * the account goes to the sign-up callback. Microsoft and ADP run on a web page in another
 * activity, and the result they leave in OfficeApp or ADPApp is picked up on the next activity
 * resume.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.action.EmailLoginAction;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.business.ADPApp;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.GoogleApp;
import drataren.workmates.account.business.OfficeApp;
import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ExternalWebRequestActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * The body of the sign-in dialog: password sign-in for the e-mail entered before, and sign-in
 * through Google, Microsoft or ADP. It closes the dialog once AuthenticationStore has a user.
 */
public class LoginDialogDataView extends DataView<AuthenticationModel> {
    /**
     * Microsoft's sign-in page; the code it hands back is exchanged by the backend.
     */
    private static final String OFFICE_AUTHORIZE_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize"
            + "?client_id=YOUR_MICROSOFT_CLIENT_ID&response_type=code&scope=User.Read"
            + "&redirect_uri=https%3A%2F%2Flogin.microsoftonline.com%2Fcommon%2Foauth2%2Fnativeclient";

    private final Context _context;
    private final Action0 _onLoginSuccess;
    /**
     * Called with the provider's result and login type when the account has no user yet.
     */
    private final Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type> _onDirectSignUp;
    private final TextView _txtEmail;
    private final EditText _editPassword;
    private ActivityBase _activity;
    private String _email;
    /**
     * Holds a factory rather than an action, so reLogin builds a fresh action each time.
     */
    private Func0<LoginAction> _lastLogin;

    public LoginDialogDataView(Context context, View body, Action0 onLoginSuccess,
                               Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type> onDirectSignUp, final Action0 onDismiss) {
        _context = context;
        _onLoginSuccess = onLoginSuccess;
        _onDirectSignUp = onDirectSignUp;

        _txtEmail = body.findViewById(R.id.txtEmail);
        _editPassword = body.findViewById(R.id.editPassword);
        // Only the Done key signs in; other editor actions return false and keep their default
        // handling.
        _editPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE)
                return false;
            _loginWithPassword();
            return true;
        });
        body.findViewById(R.id.btnLogin).setOnClickListener(v -> _loginWithPassword());
        body.findViewById(R.id.btnLoginGoogle).setOnClickListener(v -> _loginGoogle());
        body.findViewById(R.id.txtCancel).setOnClickListener(v -> onDismiss.call());
    }

    @Override
    protected Observable<AuthenticationModel> createDataSource() {
        // login replays the latest session to each new subscriber, then sends every later sign-in
        // and sign-out.
        return AuthenticationStore.instance.login;
    }

    @Override
    protected void onDataChanging(AuthenticationModel model) {
        // Emissions with no user, such as the empty session after sign-out, are ignored.
        if (model != null && model.user != null) {
            UIHelper.hideProgress();
            _onLoginSuccess.call();
        }
    }

    public void setActivity(ActivityBase activity) {
        _activity = activity;
    }

    public void setEmail(String email) {
        _email = email;
        _txtEmail.setText(email);
        // The password is cleared whenever the e-mail changes, so an old password is never sent
        // for another address.
        _editPassword.setText("");
    }

    /**
     * Signs in with an api token handed over by another flow (password reset, sign-up).
     */
    public void loginEmail(final String apiToken) {
        _login(() -> new EmailLoginAction(apiToken));
    }

    /**
     * Repeats the last sign-in, e.g. after the user accepted a new policy.
     */
    public void reLogin() {
        if (_lastLogin != null)
            _login(_lastLogin);
    }

    public void loginADP() {
        UIHelper.showProgress(_context, null, "Connecting to ADP");
        // The sign-in URL is fetched on an io thread; progress is shown until it comes back on the
        // main thread.
        ADPApp.getADPUrl(AdpType.Core, AdpSystemType.Mobile, MarketType.Adp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    UIHelper.hideProgress();
                    // An empty URL is shown as an error with no code.
                    if (StringHelper.isEmpty(url)) {
                        _showError(null);
                        return;
                    }
                    // An old result from an earlier try is cleared first, or the next resume would
                    // act on it.
                    ADPApp.clearADPInfo();
                    // The wait is set up before the web page starts, so the resume that follows
                    // its result is not missed.
                    _waitForWebSignIn(ADPApp::hasADPInfo, ADPApp::getAccessToken, ADPApp::getError, ADPApp::clearADPInfo, LoginAction.Type.ADP);
                    ADPLoginActivity.startActivity(_context, url);
                }, error -> {
                    UIHelper.hideProgress();
                    _showError(error);
                });
    }

    public void loginOffice() {
        // The same order as ADP: clear, wait, then open the page, here with no URL to fetch first.
        OfficeApp.clearOfficeInfo();
        _waitForWebSignIn(OfficeApp::hasOfficeInfo, OfficeApp::getAccessToken, OfficeApp::getError, OfficeApp::clearOfficeInfo, LoginAction.Type.MICROSOFT);
        ExternalWebRequestActivity.startActivity(_context, OFFICE_AUTHORIZE_URL);
    }

    private void _loginWithPassword() {
        final String password = _editPassword.getText().toString();
        // With no e-mail or no password nothing happens, and no message is shown.
        if (StringHelper.isEmpty(_email) || StringHelper.isEmpty(password))
            return;

        UIHelper.hideKeyboard(_editPassword);
        _login(() -> new EmailLoginAction(_email, password, null));
    }

    /**
     * A Google account without a user here goes on to sign-up instead.
     */
    private void _loginGoogle() {
        GoogleApp.getAccessToken(_activity)
                .flatMap(result -> result == null ? Observable.<Boolean>empty() : _loginOrSignUp(result, LoginAction.Type.GOOGLE))
                .subscribe(done -> { }, this::_showError);
    }

    /**
     * Signs in with the provider's account, or goes on to sign-up when it has no user here.
     */
    private Observable<Boolean> _loginOrSignUp(final ThirdPartyLoginAction.AccessTokenResult result, final LoginAction.Type type) {
        // The check runs on an io thread, and map runs on the main thread because _login and the
        // sign-up callback work on the dialog. The returned Observable only acts once subscribed.
        return AccountHelper.createObsForCheckExistEmail(result.email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(check -> {
                    if (check.exists)
                        _login(() -> new ThirdPartyLoginAction(type, result.token));
                    else
                        _onDirectSignUp.call(result, type);
                    return true;
                });
    }

    /**
     * The provider's web page runs in its own activity and leaves a code or an error behind; it
     * is picked up when an activity of the app resumes.
     */
    private void _waitForWebSignIn(final Func0<Boolean> hasInfo, final Func0<String> getCode, final Func0<String> getError,
                                   final Action0 clear, final LoginAction.Type type) {
        // Resumes are skipped until the provider has left a code or an error; first() ends the
        // wait after the first one that has.
        ApplicationState.onActivityResumed
                .filter(activity -> hasInfo.call())
                .first()
                .subscribe(activity -> {
                    final String code = getCode.call();
                    final String error = getError.call();
                    // The stored result is cleared before acting on it, so a later wait starts
                    // empty.
                    clear.call();
                    // With no code, the stored error text becomes an ActionThrowable. Microsoft's
                    // value is read for its e-mail and checked like Google; any other provider
                    // signs in with the code directly.
                    if (StringHelper.isEmpty(code))
                        _showError(new ActionThrowable(error));
                    else if (type == LoginAction.Type.MICROSOFT)
                        _loginOrSignUp(OfficeApp.getAccount(code), type).subscribe(done -> { }, this::_showError);
                    else
                        _login(() -> new ThirdPartyLoginAction(type, code));
                });
    }

    private void _login(Func0<LoginAction> createAction) {
        // Stored before the action starts, so reLogin can repeat even a sign-in that failed.
        _lastLogin = createAction;
        UIHelper.showProgress(_context, null, "Signing in");
        startAction(createAction.call(), (isSuccess, error) -> {
            // Progress is hidden here on failure as well as on success; a successful sign-in also
            // reaches onDataChanging through the login stream.
            UIHelper.hideProgress();
            if (!isSuccess)
                _showError(error);
        });
    }

    private void _showError(Throwable error) {
        // A null code is passed on when the error is not an ActionThrowable, including a null
        // error.
        String code = error instanceof ActionThrowable ? ((ActionThrowable) error).errorCode : null;
        SnackBarMessage.show(AccountHelper.getSignInMessage(_context, code), SnackBarMessage.MessageType.Error);
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
