/*
 * Base activity that refuses to run until app startup has finished, and that attaches shared
 * behaviour to each lifecycle step. isValidated restarts the app and closes this screen when
 * startup is incomplete. Hooks registered on the DatabindLifeCycle hide window content while
 * stopped and, on resume, show pending report snackbars, check whether a forced upgrade is needed,
 * and subscribe to the privacy and terms acceptance streams, which pause unsubscribes. Subclasses
 * learn through onAcceptedPrivacy when both policies are settled.
 */
package drataren.workmates.shared.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ProcessActivity extends ActivityBase {
    /**
     * These static flags are read on resume: each true flag produces one snackbar and is then
     * reset, so every message shows once per setting. employeeName fills the deactivation message.
     */
    public static String employeeName;
    public static boolean showDeactivateReport;
    public static boolean showMessageReport;
    public static boolean showMessageUserReport;
    /**
     * Held only between resume and pause, so the policy streams are not observed while the screen
     * is in the background.
     */
    private Subscription _policySubscription;
    /**
     * Non-null while a force-upgrade dialog is open. It stops resume from opening a second dialog,
     * and the dismiss listener clears it.
     */
    private Dialog _forceUpgradeDialog;

    @Override
    protected final boolean isValidated(){
        boolean isFullyLoaded = ActivityStartup.isInitialize();
        if(!isFullyLoaded){
            ActivityStartup.restartApp();
            finish();
        }
        return isFullyLoaded;
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState){
        super.onCreateContentView(savedInstanceState);
        UIHelper.setStatusBarColor(this, R.color.header_status_bar_color);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle cycle){
        super.attachedLifeCycle(cycle);
        cycle.addOnStart(new Action0() {
            @Override
            public void call() {
                // FLAG_SECURE is cleared while the screen is visible and set again on stop, which
                // keeps the window content out of the recent-apps thumbnail.
                ProcessActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });

        cycle.addOnStop(new Action0() {
            @Override
            public void call() {
                ProcessActivity.this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        });

        cycle.addOnResume(new Action0() {
            @Override
            public void call() {
                if(showMessageReport) {
                    showMessageReport = false;
                    SnackBarMessage.showNotification(getString(R.string.report_notification_message));
                }

                if(showMessageUserReport) {
                    showMessageUserReport = false;
                    SnackBarMessage.showNotification(getString(R.string.report_user_notification_message));
                }

                if(showDeactivateReport) {
                    // A null employeeName is formatted as an empty string; both the flag and the
                    // name are reset after the message is shown.
                    SnackBarMessage.showNotification(String.format(getString(R.string.deactivate_user_account_message), ( employeeName == null ? "" : employeeName)));
                    showDeactivateReport = false;
                    employeeName = null;
                }

                // The version check runs on every resume unless a dialog is already open. The
                // callback shows the dialog only for a true result; null counts as no upgrade
                // needed.
                if(_forceUpgradeDialog == null){
                    AuthenticationHelper.checkAppVersion("com.hrcloud.toyota", new Action1<Boolean>() {
                        @Override
                        public void call(Boolean value) {
                            if(value != null && value){
                                _forceUpgradeDialog = UIHelper.getForceUpdateDialog(ProcessActivity.this);
                                _forceUpgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                                    @Override
                                    public void onDismiss(DialogInterface dialog){
                                        _forceUpgradeDialog = null;
                                    }
                                });

                                _forceUpgradeDialog.show();
                            }
                        }
                    });
                }

                // combineLatest emits only after both settings streams have produced a value, and
                // then again whenever either one changes.
                _policySubscription = Observable.combineLatest(SettingStore.instance.obsAcceptPrivacy,
                        SettingStore.instance.obsAcceptTermCondition, new Func2<Boolean, Boolean, AcceptPolicy>() {
                    @Override
                    public AcceptPolicy call(Boolean accepted, Boolean tcAccepted) {
                        // A null value counts as accepted, so a missing setting does not open a
                        // policy dialog.
                        return new AcceptPolicy(accepted == null || accepted, tcAccepted == null || tcAccepted);
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AcceptPolicy>() {
                    @Override
                    public void call(AcceptPolicy role) {
                        // Privacy is checked first: if it is not accepted, only the privacy dialog
                        // opens. Terms are asked for only when an access token exists, and
                        // onAcceptedPrivacy runs once both checks pass. Dialogs attach to
                        // whichever activity ApplicationState reports as current.
                        if(!role.isPrivacyAccept){
                            UIHelper.showPrivacyPolicyDialog(ApplicationState.getCurrentActivity(), true);
                            return;
                        }

                        if(!role.isTermConditionAccept && AuthenticationStore.hasAccessToken()){
                            UIHelper.showTermConditionDialog(ApplicationState.getCurrentActivity());
                            return;
                        }

                        onAcceptedPrivacy();
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Errors are only printed; the stream terminates, and nothing more happens
                        // until the next resume subscribes again.
                        error.printStackTrace();
                    }
                });
            }
        });

        cycle.addOnPause(new Action0() {
            @Override
            public void call() {
                // Unsubscribing on pause pairs with the subscription made on resume, so each
                // resume starts with a single live stream.
                if(_policySubscription != null && !_policySubscription.isUnsubscribed()) _policySubscription.unsubscribe();
            }
        });
    }

    /**
     * Empty by default. It is called on the main thread whenever the combined stream reports
     * privacy accepted and terms accepted or not required.
     */
    protected void onAcceptedPrivacy(){
    }

    /**
     * Holds the two flags built by the combineLatest function for the subscriber to branch on.
     */
    private class AcceptPolicy{
        public boolean isPrivacyAccept;
        public boolean isTermConditionAccept;

        public AcceptPolicy(boolean isPrivacyAccept, boolean isTermConditionAccept){
            this.isPrivacyAccept = isPrivacyAccept;
            this.isTermConditionAccept = isTermConditionAccept;
        }
    }
}
