/*
 * Full-screen login dialog that hands nearly all of the login work to a LoginDialogDataView bound
 * to the dialog body, plus a DirectSignUpDataView for sign-up. The data view reports back through
 * three callbacks. Success and dismiss both close the dialog, and the third forwards an
 * access-token result and login type to the sign-up view. Both views are returned from
 * setupSubscribers together with a subscription to SettingStore's policy acceptance, which calls
 * reLogin when that value becomes true. The public methods preset an email before showing or start
 * the ADP, Office or email login paths.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;

public class LoginDialog extends SupportedToastDialog
{
    private LoginDialogDataView _dataView;
    private DirectSignUpDataView _signupDataView;
    private Context _context;

    /**
     * Invoked by LoginDialogDataView with a third-party token result. It reads _signupDataView
     * only at call time, so that view must already exist, which the constructor ensures.
     */
    private Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type> _onDirectSignUp = new Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type>()
    {
        @Override
        public void call(ThirdPartyLoginAction.AccessTokenResult result, LoginAction.Type type)
        {
            _signupDataView.doDirectSignUp(result, type);
        }
    };

    private Action0 _onDismiss = new Action0()
    {
        @Override
        public void call()
        {
            dismiss();
        }
    };

    /**
     * Closes the dialog in the same way as _onDismiss, but it is kept as a separate callback for
     * the success path.
     */
    private Action0 _loginSuccess = new Action0()
    {
        @Override
        public void call()
        {
            dismiss();
        }
    };

    public LoginDialog(Context context)
    {
        super(context, R.layout.login_dialog);
        _context = context;
        // made here, not when the dialog shows: Microsoft's sign-in starts from the screen behind it
        _signupDataView = new DirectSignUpDataView(_context);
        // The three callbacks are field initializers, so they are already set before this
        // constructor body runs.
        _dataView = new LoginDialogDataView(_context, findViewById(R.id.viewBody), _loginSuccess, _onDirectSignUp, _onDismiss);
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        // The label is hidden, but it still gets the text "HRC release 3.35.1 (34)" from the
        // format below.
        txtVersion.setVisibility(View.GONE);
        txtVersion.setText(String.format("HRC %s %s (%s)", "release", "3.35.1", String.valueOf(34)));
    }

    @Override
    protected boolean isFullScreen()
    {
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        SubscriptionInfo subAcceptPolicyChange = new SubscriptionInfo<Boolean>()
        {
            @Override
            protected Observable<Boolean> createDataSource()
            {
                return SettingStore.instance.acceptPolicy;
            }

            @Override
            protected void onDataChanging(Boolean isAccept)
            {
                // Only a non-null true value triggers reLogin; false and null are ignored.
                if (isAccept != null && isAccept) _dataView.reLogin();
            }

        };

        // Returns the login view, the sign-up view and the policy subscription together as this
        // dialog's subscribers.
        return new SubscriptionInfo[]{_dataView, _signupDataView, subAcceptPolicyChange};
    }

    public void showByEmail(String email)
    {
        // The email is set before show, so the field is already filled when the dialog appears.
        _dataView.setEmail(email);
        super.show();
    }

    public void loginAdp()
    {
        if(_dataView != null) _dataView.loginADP();
    }

    public void loginOffice()
    {
        if(_dataView != null) _dataView.loginOffice();
    }

    public void loginEmail(String tempAccessToken)
    {
        // The token is kept on the shared AuthenticationStore instance and is also passed straight
        // to the data view.
        AuthenticationStore.instance.tempAccessToken = tempAccessToken;
        _dataView.loginEmail(tempAccessToken);
    }

    public void setActivity(ActivityBase activity)
    {
        // Passes the host activity on to the data view, which is the only part of the dialog that
        // uses it.
        _dataView.setActivity(activity);
    }
}
