/*
 * Runs the settings screen: it hosts a SettingsView and links to changing or resetting the
 * password and to the passcode lock screen. The signed-in user is read once when the activity is
 * constructed, and that user decides both the label of the password entry and which branch a tap
 * takes. A user who can change their password is sent to ChangePasswordActivity, and a successful
 * result shows a confirmation through the activity-result hook. Any other user gets a confirm
 * dialog and then a reset request, whose progress indicator is hidden on both success and error.
 * Password actions are refused while the app is offline.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.ChangePasswordActivity;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.schedulers.Schedulers;

public class SettingsActivity extends SettingsObserverActivity {
    private SettingsView _dataView;
    private TextView _changePassword, _passcodeLock;
    /**
     * Ties the ChangePasswordActivity launch to its result in the handler registered by
     * attachedLifeCycle.
     */
    private final int CHANGE_PASSWORD_REQUEST_CODE = 900;
    private ConfirmDialog _resetPasswordDialog;

    /**
     * Captured in the constructor. A later change in AuthenticationStore does not reach this
     * screen.
     */
    private final People user;

    public SettingsActivity() {
        this.user = AuthenticationStore.getUser();
    }
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // Results arrive as boxed Integers. Comparing them with the int constant and RESULT_OK
        // unboxes them, so the confirmation shows only when the change-password screen returns OK.
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                if (requestCode == CHANGE_PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
                    SnackBarMessage.show(findViewById(android.R.id.content), "Password updated successfully",
                            SnackBarMessage.MessageType.Notification);
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Wraps the settings layout section. The same object is later returned from
        // setupSubscribers, so it must be created here before that is called.
        _dataView = new SettingsView(findViewById(R.id.viewSettings));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _changePassword = findViewById(R.id.changePassword);
        // Uses the same canChangePassword test as the click handler, so the label always matches
        // the action a tap performs.
        _changePassword.setText(PeopleHelper.canChangePassword(user) ? "Change Password" : "Reset Password");
        _changePassword.setOnClickListener(this._onChangePasswordClick);

        _passcodeLock = findViewById(R.id.passcodeLock);
        _passcodeLock.setOnClickListener(this._onPasscodeLockClick);

        // Built once and reused for every tap. Each flow below dismisses it once its choice is
        // handled.
        _resetPasswordDialog = new ConfirmDialog(this, R.drawable.attention,
                "Are you sure you want to reset your password ?", "Reset Password");

        // Analytic
        new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.loadSetting()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _dataView,
                settingsSubscriber,
            };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // region Event Handlers

    private View.OnClickListener _onChangePasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The offline check comes first, so no analytic event is sent and no screen or dialog
            // opens while offline.
            if (!ApplicationState.isOffline()) {
                // Analytic
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.changePassword()).start();
                if (PeopleHelper.canChangePassword(SettingsActivity.this.user)) {
                    // Change password
                    Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                    startActivityForResult(intent, CHANGE_PASSWORD_REQUEST_CODE);

                } else {

                    // Reset password
                    _resetPasswordDialog.showForResult().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isOk) {
                            if (isOk) {
                                // Connectivity is checked again after the dialog, because the
                                // device can go offline while the dialog is open.
                                if (ApplicationState.isOffline()) {
                                    NetworkMessageHelper.showOfflineMessage();
                                } else {

                                    // The progress indicator shown here is hidden by onError and
                                    // by onNext, whichever the request ends with.
                                    UIHelper.showProgress(SettingsActivity.this, null, "Requesting....");
                                    AccountHelper.createObsForResetPassword()
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Subscriber<Boolean>() {
                                                @Override
                                                public void onCompleted() {
                                                    //Nothing to do
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    UIHelper.hideProgress();
                                                    Toast.makeText(SettingsActivity.this, "Password reset request failed.",
                                                            Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onNext(Boolean res) {
                                                    UIHelper.hideProgress();
                                                    // A true result means the reset email was sent. A
                                                    // false result is reported as a permission failure.
                                                    if (res) {
                                                        SnackBarMessage.show("Password reset email sent.",
                                                                SnackBarMessage.MessageType.Notification);
                                                    }
                                                    else {
                                                        Toast.makeText(SettingsActivity.this, "Permission Denied",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                    // The dialog is dismissed as soon as the request is
                                    // subscribed, without waiting for the reply. Progress and the
                                    // outcome are then shown by the subscriber.
                                    _resetPasswordDialog.dismiss();
                                }
                            } else {
                                _resetPasswordDialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                NetworkMessageHelper.showOfflineMessage();
            }
        }
    };

    /**
     * Opens the passcode lock screen. Unlike the password action, this works offline.
     */
    private View.OnClickListener _onPasscodeLockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingsActivity.this, PasscodeLockActivity.class);
            startActivity(intent);
        }
    };

    // endregion

    // region Public Methods

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    // endregion
}
