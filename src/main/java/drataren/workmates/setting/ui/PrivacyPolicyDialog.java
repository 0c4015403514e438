/*
 * Runs the dialog for a newly published privacy policy. A DataView syncs the pending policy; when
 * it arrives on SettingStore's temporary privacy stream, the view stores it as the current model,
 * allows the buttons and hides the spinner. Accepting starts AcceptPrivacyPolicyAction. A second
 * subscriber watches the shared action lifecycle stream and reacts only to that action. On success
 * it closes the dialog and records the acceptance through AcceptPolicyAction, and for a signed-in
 * user it resumes the stores and restarts the employee sync. Rejecting posts to the reject URL,
 * then dismisses the dialog and, for a signed-in user, clears notifications and logs out.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.text.Spanned;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.AcceptPolicyAction;
import drataren.workmates.setting.store.actions.AcceptPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Privacy-policy variant of PolicyDialog, shown when a newly published policy must be accepted.
 */
public class PrivacyPolicyDialog extends PolicyDialog {

    public PrivacyPolicyDialog(Context context, boolean mustHandleAction) {
        super(context, mustHandleAction);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // The true form pairs with obsTmpPrivacy below, while
                        // SettingPrivacyActivity uses the no-argument form with obsPrivacy.
                        return new SyncPrivacyPolicyAction(true);
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsTmpPrivacy;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel model) {
                        PrivacyPolicyDialog.this.currentModel = model;
                        // Within this class, allowHandleAction is raised only here, once a policy
                        // model has arrived.
                        PrivacyPolicyDialog.this.allowHandleAction = true;
                        PrivacyPolicyDialog.this.indLoading.hideIndicator();
                        PrivacyPolicyDialog.this.loadBlankUrl();
                    }
                },
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent actionEvent) {
                        // actionLifecycle is a static stream shared by action types; any event
                        // whose action is not an AcceptPrivacyPolicyAction is ignored.
                        if (!(actionEvent.action instanceof AcceptPrivacyPolicyAction))
                            return;

                        // Progress is hidden on every event from this action. When isAccepted is
                        // false, the dialog stays open.
                        UIHelper.hideProgress();
                        if (((AcceptPrivacyPolicyAction) actionEvent.action).isAccepted()) {
                            PrivacyPolicyDialog.this.dismiss();
                            // Records privacy only, not terms, and through updatePolicy(true)
                            // raises the policy flag that waiting code listens for.
                            new AcceptPolicyAction(true, false).start();
                            if (AuthenticationStore.isAuthenticated()) {
                                // Stores are resumed and employees resynced only while a session
                                // exists.
                                StoreFactory.resume();
                                // the Kotlin employees' sync is not in a paused store: a 406 ended it
                                new SyncEmployeesAction().start();
                            }
                        }
                    }
                }
        };
    }

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(R.string.privacy_policy_title);
    }

    @Override
    protected String getDeclineTitle() {
        return getContext().getResources().getString(R.string.decline_privacy_policy_title);
    }

    @Override
    protected Spanned getDeclineMessage() {
        return StringHelper.fromHtml(getContext().getResources().getString(R.string.decline_privacy_policy_message));
    }

    @Override
    protected void handleAccept() {
        new AcceptPrivacyPolicyAction().start();
    }

    /**
     * Declining the policy ends the session.
     */
    @Override
    protected void handleReject() {
        // The post runs on the IO scheduler and its callback on the main thread, where dismiss and
        // the logout run.
        NetworkHelper.rxNetwork.post(WebApiUrl.getRejectPrivacyPolicyUrl(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Any emitted result closes the dialog, whatever its success flag; an error
                    // only prints the stack trace and leaves the dialog open.
                    dismiss();
                    if (AuthenticationStore.isAuthenticated()) {
                        FCMService.clearNotifications(getContext());
                        AuthenticationStore.processLogOut();
                    }
                }, Throwable::printStackTrace);
    }
}
