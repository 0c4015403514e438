/*
 * Entry screen for a deep-link URI passed in as an intent extra. It first starts a
 * ForceLogoutAction. It then checks the URI host: "password" or "account" starts validation of the
 * userId and token query parameters, and any other host goes straight to the introduction screen.
 * The validation result comes back through SignupStore's validateUpdatePasswordChanged. An error
 * sends the user to the introduction screen, and otherwise an UpdatePasswordDialog opens with the
 * same userId and token. On completion, success routes to startup or home, while dismissing the
 * dialog leads to the introduction screen.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.action.ForceLogoutAction;
import drataren.workmates.account.action.ValidateResetPasswordAction;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action1;

public class RoutingActivity extends ActivityBase
{
    /**
     * Extra key shared by startActivity and onCreateContentView.
     */
    private static String URI = "$URI";
    private Uri _uri;
    private UpdatePasswordDialog _updatePasswordDialog;
    private View _popupView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        setContentView(R.layout.routing_activity);

        LoadingIndicator indicator = (LoadingIndicator)findViewById(R.id.indicator);
        indicator.showIndicator();

        new ForceLogoutAction().start();

        // Needs the extra set by startActivity. If the intent has no extras, getExtras() returns
        // null and this line throws.
        _uri = Uri.parse(getIntent().getExtras().getString(URI));
        String segment = _uri.getHost();
        // Asked once the screen listens for the answer (from onStart), so a quick answer is not missed.
        if(StringHelper.equals(segment, "password") || StringHelper.equals(segment, "account"))
            indicator.post(() -> new ValidateResetPasswordAction(_uri.getQueryParameter("userId"), _uri.getQueryParameter("token")).start());
        else
        {
            IntroductionActivity.startActivity(this, true);
            finish();
        }
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        SubscriptionInfo subValidateResetPasswordChanged = new SubscriptionInfo<ErrorModel>()
        {
            @Override
            protected Observable<ErrorModel> createDataSource()
            {
                return SignupStore.getInstance().validateUpdatePasswordChanged;
            }

            @Override
            protected void onDataChanging(ErrorModel error)
            {
                // Ignores further results while the update dialog is open, so repeated emissions
                // neither stack dialogs nor close the screen underneath it.
                if(_updatePasswordDialog != null && _updatePasswordDialog.isShowing()) return;

                // Only a model with non-empty error text counts as a failure; a null model or an
                // empty error opens the dialog.
                if(error != null && !StringHelper.isEmpty(error.error))
                {
                    IntroductionActivity.startActivity(RoutingActivity.this, true);
                    finish();
                }
                else _executeUpdatePassword();
            }
        };

        return new SubscriptionInfo[]{subValidateResetPasswordChanged};
    }

    @Override
    public View getPopupView()
    {
        // Returns the update dialog's view once the dialog has been created, and otherwise the
        // base class's view.
        return _popupView == null ? super.getPopupView() : _popupView;
    }

    private void _executeUpdatePassword()
    {
        // Reuses the userId and token from the same URI that was validated.
        _updatePasswordDialog = new UpdatePasswordDialog(RoutingActivity.this, _uri.getQueryParameter("userId"), _uri.getQueryParameter("token"), _onUpdatePasswordCompleted);
        _popupView = _updatePasswordDialog.getView();
        _updatePasswordDialog.show();

        // Dismissing the dialog leads to the introduction screen, called here without the boolean
        // argument used in the other paths.
        _updatePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                IntroductionActivity.startActivity(RoutingActivity.this);
                finish();
            }
        });
    }

    private Action1<Boolean> _onUpdatePasswordCompleted = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean success)
        {
            // The Boolean is unboxed, so the dialog must pass a non-null value.
            if(success)
            {
                // Goes to ActivityStartup when the app is not yet initialized, and to HomeActivity
                // otherwise.
                if(!ActivityStartup.isInitialize())
                    ActivityStartup.startActivity(RoutingActivity.this);
                else
                    HomeActivity.startActivity(RoutingActivity.this, true, false);
            }

            // Runs on both success and failure.
            finish();
        }
    };

    public static void startActivity(Context context, Uri uri)
    {
        Intent intent = new Intent(context, RoutingActivity.class);
        intent.putExtra(URI, uri.toString());
        // CLEAR_TOP removes any activities above an existing RoutingActivity in the task instead
        // of stacking a new copy above them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
