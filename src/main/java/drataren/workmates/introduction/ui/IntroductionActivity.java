package drataren.workmates.introduction.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Stack;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.model.EmailExistCheckingResult;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.account.ui.LoginDialog;
import drataren.workmates.account.ui.SentInstructionDialog;
import drataren.workmates.account.ui.VerifyEmailDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The screen shown when no user is signed in. The user enters a work e-mail and signs in through
 * LoginDialog (or Microsoft / ADP), creates an account (a verification e-mail is sent and
 * VerifyEmailDataView offers to resend it), or asks for password instructions through
 * SentInstructionDialog. A successful sign-in emits on AuthenticationStore.login, which routes the
 * app onward.
 */
public class IntroductionActivity extends ActivityBase {
    /**
     * Set before a forced sign-out so this screen tells the user why they were signed out.
     */
    public static boolean forceLogout;

    /**
     * Views of the dialogs shown over this screen, the top one first; messages are shown on it.
     */
    private static final Stack<View> _dialogViews = new Stack<>();

    private LoginDialog _loginDialog;
    private VerifyEmailDataView _verifyEmailDataView;
    private EditText _edtEmail;
    private View _viewSignIn;
    private View _viewVerifyEmail;

    public static void startActivity(Context context) {
        startActivity(context, false);
    }

    public static void startActivity(Context context, boolean isClearTask) {
        Intent intent = new Intent(context, IntroductionActivity.class);
        if (isClearTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        else if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this screen in place of the app's others, without a transition.
     */
    public static void startActivityDirectly(Activity activity) {
        startActivity(activity, true);
        activity.overridePendingTransition(0, 0);
    }

    public static void pushDialogView(View view) {
        _dialogViews.push(view);
    }

    public static void removeDialogView() {
        if (!_dialogViews.isEmpty()) _dialogViews.pop();
    }

    @Override
    public View getPopupView() {
        return _dialogViews.isEmpty() ? super.getPopupView() : _dialogViews.peek();
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduction);

        _edtEmail = (EditText) findViewById(R.id.edtEmail);
        _viewSignIn = findViewById(R.id.viewSignIn);
        _viewVerifyEmail = findViewById(R.id.viewVerifyEmail);

        _loginDialog = new LoginDialog(this);
        _loginDialog.setActivity(this);
        _verifyEmailDataView = new VerifyEmailDataView(this, _viewVerifyEmail);

        findViewById(R.id.btnSignIn).setOnClickListener(v -> _signIn());
        findViewById(R.id.btnSignUp).setOnClickListener(v -> _signUp());
        findViewById(R.id.txtForgotPassword).setOnClickListener(v -> {
            String email = _getEmail();
            if (email != null) new SentInstructionDialog(this, email, true).show();
        });
        findViewById(R.id.btnLoginOffice).setOnClickListener(v -> _loginDialog.loginOffice());
        findViewById(R.id.btnLoginAdp).setOnClickListener(v -> _loginDialog.loginAdp());
        findViewById(R.id.txtBackToSignIn).setOnClickListener(v -> _showVerifyEmail(null));

        if (forceLogout) {
            forceLogout = false;
            SnackBarMessage.show(this, getString(R.string.introduction_force_logout), SnackBarMessage.MessageType.Warning, null);
        }

        // A token handed over by a password reset signs the user in at once.
        String tempAccessToken = AuthenticationStore.instance.tempAccessToken;
        if (!StringHelper.isEmpty(tempAccessToken))
            _loginDialog.loginEmail(tempAccessToken);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_verifyEmailDataView};
    }

    @Override
    protected void onDestroyView() {
        if (_loginDialog != null && _loginDialog.isShowing()) _loginDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * The entered e-mail, or null (after telling the user) when it is not a valid address.
     */
    private String _getEmail() {
        String email = _edtEmail.getText().toString().trim();
        if (!AuthenticationHelper.isValidEmail(email)) {
            SnackBarMessage.show(this, getString(R.string.introduction_invalid_email), SnackBarMessage.MessageType.Error, null);
            return null;
        }
        return email;
    }

    private void _signIn() {
        final String email = _getEmail();
        if (email == null) return;
        UIHelper.hideKeyboard(_edtEmail);
        _checkEmail(email, result -> {
            if (result.exists)
                _loginDialog.showByEmail(email);
            else
                SnackBarMessage.show(this, getString(R.string.introduction_no_account), SnackBarMessage.MessageType.Error, null);
        });
    }

    private void _signUp() {
        final String email = _getEmail();
        if (email == null) return;
        UIHelper.hideKeyboard(_edtEmail);
        _checkEmail(email, result -> {
            if (result.exists) {
                SnackBarMessage.show(this, getString(R.string.introduction_account_exists), SnackBarMessage.MessageType.Error, null);
                return;
            }
            _subscribe(AccountHelper.createObsSendVerify(email), message -> {
                if (StringHelper.equals(message, AccountHelper.HTTP_SUCCESS))
                    _showVerifyEmail(email);
                else
                    SnackBarMessage.show(this, AccountHelper.getSignUpMessage(this, message), SnackBarMessage.MessageType.Error, null);
            });
        });
    }

    /**
     * Looks the e-mail up; a failed lookup shows the generic error.
     */
    private void _checkEmail(String email, Action1<EmailExistCheckingResult> onChecked) {
        _subscribe(AccountHelper.createObsForCheckExistEmail(email), result -> {
            if (result.responseCode >= 200 && result.responseCode < 300)
                onChecked.call(result);
            else
                SnackBarMessage.show(this, getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error, null);
        });
    }

    private <T> void _subscribe(Observable<T> observable, Action1<T> onResult) {
        UIHelper.showWorkingProgress(this);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UIHelper.hideProgress();
                    onResult.call(result);
                }, throwable -> {
                    UIHelper.hideProgress();
                    SnackBarMessage.show(this, getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error, null);
                });
    }

    /**
     * Shows the verification view for the e-mail, or the sign-in view when it is null.
     */
    private void _showVerifyEmail(String email) {
        if (email != null) _verifyEmailDataView.setEmail(email);
        _viewVerifyEmail.setVisibility(email != null ? View.VISIBLE : View.GONE);
        _viewSignIn.setVisibility(email != null ? View.GONE : View.VISIBLE);
    }
}
