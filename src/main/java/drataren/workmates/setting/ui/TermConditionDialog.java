/*
 * Shows a terms-and-conditions dialog, built on PolicyDialog, that loads the pending terms and
 * reacts to the user's accept or reject. handleAccept and handleReject only start actions. Their
 * results come back through the action lifecycle stream, where this class hides the progress
 * indicator and dismisses the dialog. After an accept it also starts the policy-accept action and,
 * if the user is signed in, resumes stores and syncs employees. After a reject it clears
 * notifications and logs out a signed-in user. A terminated account dismisses the dialog with an
 * inactive-account error. Any other outcome only hides the progress indicator and leaves the
 * dialog open.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.text.Spanned;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.AcceptPolicyAction;
import drataren.workmates.setting.store.actions.AcceptTermConditionAction;
import drataren.workmates.setting.store.actions.RejectTermConditionAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class TermConditionDialog extends PolicyDialog{

    public TermConditionDialog(Context context) {
        super(context, true);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Two subscribers: one loads and shows the terms, the other listens for the outcomes of
        // accept and reject.
        return new SubscriptionInfo[] {
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncTermConditionAction(null, true);
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        // The terms come from the SettingStore stream that the sync action above
                        // feeds.
                        return SettingStore.instance.obsTmpTermCondition;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel currentModel) {
                        // Stores the loaded terms on the dialog and sets allowHandleAction to true
                        // before hiding the loading indicator and calling loadBlankUrl.
                        TermConditionDialog.this.currentModel = currentModel;
                        TermConditionDialog.this.allowHandleAction = true;
                        TermConditionDialog.this.indLoading.hideIndicator();
                        TermConditionDialog.this.loadBlankUrl();
                    }
                },
                new SubscriptionInfo<ActionEvent>() {

                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent actionEvent) {
                        // Lifecycle events with no action are ignored. So is any action other than
                        // the two below.
                        if (actionEvent.action == null) return;
                        if (actionEvent.action instanceof AcceptTermConditionAction){
                            // Progress is hidden for every accept result, before the outcome is
                            // checked.
                            UIHelper.hideProgress();
                            AcceptTermConditionAction action = (AcceptTermConditionAction) actionEvent.action;
                            boolean isAccountTerminated = action.isAccountTerminated();

                            if (action.isAccepted()) {
                                TermConditionDialog.this.dismiss();
                                // Started after dismissal. Stores are resumed and employees synced
                                // only for a signed-in user.
                                new AcceptPolicyAction(false, true).start();
                                if (AuthenticationStore.isAuthenticated()) {
                                    StoreFactory.resume();
                                    new SyncEmployeesAction().start();
                                }
                            } else if (isAccountTerminated) {
                                //Account Inactive error message
                                TermConditionDialog.this.dismiss();
                                SnackBarMessage.show(ApplicationState.getCurrentActivity(), AccountHelper.getSignInMessage(TermConditionDialog.this.getContext(), "AccountInactive"), SnackBarMessage.MessageType.Error);
                            }
                        }else if (actionEvent.action instanceof RejectTermConditionAction){
                            UIHelper.hideProgress();
                            RejectTermConditionAction action = (RejectTermConditionAction) actionEvent.action;
                            boolean isAccountTerminated = action.isAccountTerminated();
                            // A failed reject on an active account only hides progress, so the
                            // dialog stays open for another choice.
                            if (action.isReject()) {
                                TermConditionDialog.this.dismiss();
                                if (AuthenticationStore.isAuthenticated()) {
                                    // Notifications are cleared before logout, and both happen
                                    // only while signed in.
                                    FCMService.clearNotifications(TermConditionDialog.this.getContext());
                                    AuthenticationStore.processLogOut();
                                }
                            } else if (isAccountTerminated) {
                                //Account Inactive error message
                                TermConditionDialog.this.dismiss();
                                SnackBarMessage.show(ApplicationState.getCurrentActivity(), AccountHelper.getSignInMessage(TermConditionDialog.this.getContext(), "AccountInactive"), SnackBarMessage.MessageType.Error);
                            }
                        }
                    }
                }
        };
    }

    @Override
    protected String getTitle() {
        return this.getContext().getResources().getString(R.string.new_term_condition_title);
    }

    @Override
    protected String getDeclineTitle() {
        return this.getContext().getResources().getString(R.string.decline_term_condition_title);
    }

    @Override
    protected Spanned getDeclineMessage() {
        return StringHelper.fromHtml(this.getContext().getResources().getString(R.string.decline_term_condition_message));
    }

    @Override
    protected void handleAccept() {
        // Only starts the action. The dialog reacts when the action's result arrives on the
        // lifecycle stream above.
        new AcceptTermConditionAction().start();
    }

    @Override
    protected void handleReject() {
        new RejectTermConditionAction().start();
    }
}
