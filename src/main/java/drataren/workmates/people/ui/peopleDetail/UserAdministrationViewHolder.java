/*
 * Runs the user-administration panel on a person's detail screen. bindData copies the person's id,
 * role, status and admin permissions into fields and styles each action row. onClick sends taps on
 * the reset-password, resend-activation, change-role and change-status controls to their handlers.
 * Each handler asks for confirmation in a dialog, shows progress, runs an account request on a new
 * thread and handles its Boolean result on the main thread, where a false result opens a
 * not-allowed dialog. The handlers read the fields that bindData sets, so bindData must run before
 * any tap can act.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.actions.UpdateUserStatusAction;
import drataren.workmates.people.ui.AlertDialog;
import drataren.workmates.people.ui.ConfirmationTitleDialog;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for its own four tappable views, so onClick only ever receives
 * their ids.
 */
public class UserAdministrationViewHolder implements View.OnClickListener {
    private View _viewContainer;
    private LinearLayout _viewResetPassword;
    private TextView _txtResetPassword;
    private TextView _txtChangeRole;
    private TextView _txtRoleTitle;
    private TextView _txtUserRole;
    private TextView _txtChangeStatus;
    private TextView _txtStatusTitle;
    private TextView _txtUserStatus;

    /**
     * Resolved once in the constructor. _titleColor styles enabled row titles, _subColor styles
     * enabled value text, and _disabledColor styles both when the action is not permitted.
     */
    private int _titleColor;
    private int _disabledColor;
    private int _subColor;

    /**
     * Snapshot of the bound person. _role and _status are also overwritten after a successful
     * change, so the next tap works from the confirmed value.
     */
    private String _employeeId;
    private People _people;
    private SecurityRoleType _role;
    private AccountStatusType _status;

    private TextView _txtResendActivation;
    private LinearLayout _viewResendActivation;

    /**
     * Set by _processVisibility. Handlers check these flags again and return early, so a click on
     * an action that is not permitted does nothing.
     */
    private boolean _isPasswordEnable;
    private boolean _isResendEnable;
    private boolean _isRoleEnable;
    private boolean _isStatusEnable;

    /**
     * The view must contain every id looked up here. The four clickable views are dereferenced
     * right away when their listener is set.
     */
    public UserAdministrationViewHolder(View view) {
        _viewContainer = view;
        _titleColor = ContextCompat.getColor(_viewContainer.getContext(), R.color.user_admin_title);
        _disabledColor = ContextCompat.getColor(_viewContainer.getContext(), R.color.user_admin_disable);
        _subColor = ContextCompat.getColor(_viewContainer.getContext(), R.color.user_admin_sub_title);

        _viewResetPassword = (LinearLayout) view.findViewById(R.id.viewResetPassword);
        _txtResetPassword = (TextView) view.findViewById(R.id.txtResetPassword);
        _viewResetPassword.setOnClickListener(this);

        _txtChangeRole = (TextView) view.findViewById(R.id.txtChangeRole);
        _txtRoleTitle = (TextView) view.findViewById(R.id.txtRoleTitle);
        _txtUserRole = (TextView) view.findViewById(R.id.txtUserRole);
        _txtChangeRole.setOnClickListener(this);

        _txtChangeStatus = (TextView) view.findViewById(R.id.txtChangeStatus);
        _txtStatusTitle = (TextView) view.findViewById(R.id.txtStatusTitle);
        _txtUserStatus = (TextView) view.findViewById(R.id.txtUserStatus);
        _txtChangeStatus.setOnClickListener(this);

        _txtResendActivation = (TextView) view.findViewById(R.id.txtResendActivation);
        _viewResendActivation = (LinearLayout) view.findViewById(R.id.viewResendActivation);
        _viewResendActivation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch first checks NetworkMessageHelper.isShowOffline and drops the tap when it
        // returns true.
        switch (v.getId()) {
            case R.id.viewResetPassword:
                if (NetworkMessageHelper.isShowOffline()) {
                    break;
                }
                _executePasswordReset();
                break;
            case R.id.viewResendActivation:
                if (NetworkMessageHelper.isShowOffline()) {
                    break;
                }
                _executeResendActivation();
                break;
            case R.id.txtChangeRole:
                if (NetworkMessageHelper.isShowOffline()) {
                    break;
                }
                // The role flips between two values. HrAdmin becomes Employee, and any other role,
                // Employee included, becomes HrAdmin.
                SecurityRoleType nextRoleType = _role == SecurityRoleType.HrAdmin ? SecurityRoleType.Employee : SecurityRoleType.HrAdmin;
                _executeChangeRole(nextRoleType);
                break;
            case R.id.txtChangeStatus:
                if (NetworkMessageHelper.isShowOffline()) {
                    break;
                }
                // The never-activated flag only matters when the current status is InActive. There
                // it decides whether the account goes back to PendingActivation or to Active.
                _executeChangeStatus(_status, PeopleHelper.neverBeenActivated(_people));
                break;
        }
    }

    /**
     * Rebinding replaces the id, person, role and status that the handlers use. It also recomputes
     * every permission flag and row style from the new model.
     */
    public void bindData(PeopleUIModel uiModel) {
        _people = uiModel.people;
        _employeeId = uiModel.people.employeeId;
        _status = uiModel.people.accountStatus;
        _role = uiModel.people.securityRole;

        _processVisibility(uiModel);

        _txtUserRole.setText(PeopleHelper.getSecurityRoleLabel(uiModel.people.securityRole));
        _txtUserStatus.setText(PeopleHelper.getAccountStatusLabel(uiModel.people.accountStatus));
    }

    public void setVisibility(boolean visible) {
        _viewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null availableAdminActions turns all four flags false. The role and resend controls are
     * then hidden and greyed, and the status labels are greyed.
     */
    private void _processVisibility(PeopleUIModel uiModel) {
        People.AdminActions adminActions = uiModel.people.availableAdminActions;
        _isPasswordEnable = adminActions != null && uiModel.people.availableAdminActions.canResetPassword;
        _isResendEnable = adminActions != null && uiModel.people.availableAdminActions.canResendActivationEmail;
        _isRoleEnable = adminActions != null && uiModel.people.availableAdminActions.canChangeSecurityProfile;
        _isStatusEnable = adminActions != null && uiModel.people.availableAdminActions.canChangeAccountStatus;

        _setEnableResetPassword(_isPasswordEnable);

        //role
        _txtRoleTitle.setTextColor(_isRoleEnable ? _titleColor : _disabledColor);
        _txtChangeRole.setVisibility(_isRoleEnable ? View.VISIBLE : View.GONE);
        _txtUserRole.setTextColor(_isRoleEnable ? _subColor : _disabledColor);

        // The change-status link is hidden whatever _isStatusEnable holds. Only the status title
        // and value colours follow the flag.
        _txtChangeStatus.setVisibility(View.GONE);
        _txtStatusTitle.setTextColor(_isStatusEnable ? _titleColor : _disabledColor);
        _txtUserStatus.setTextColor(_isStatusEnable ? _subColor : _disabledColor);

        //resend activation
        _txtResendActivation.setTextColor(_isResendEnable ? _titleColor : _disabledColor);
        _viewResendActivation.setVisibility(_isResendEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * When disabled, the reset row is both greyed and removed from layout, so it cannot receive
     * taps.
     */
    private void _setEnableResetPassword(boolean enable) {
        _txtResetPassword.setTextColor(enable ? _titleColor : _disabledColor);
        _viewResetPassword.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void _executePasswordReset() {
        if (!_isPasswordEnable) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(
                _viewContainer.getContext(),
                R.drawable.attention,
                "Are you sure you want to reset this user's password?",
                "Reset Password"
        );

        // The dialog emits whether the user accepted. A decline leaves the UI untouched.
        confirmDialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOk) {
                if (isOk) {
                    UIHelper.showProgress(_viewContainer.getContext(), null, "Sending request");
                    // The request is subscribed on a new thread and observed on the main thread,
                    // so hiding progress and showing the snackbar run on the UI thread. An error
                    // only hides progress, with no message shown.
                    AccountHelper.createObsForResetPassword(_employeeId)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    UIHelper.hideProgress();
                                }

                                @Override
                                public void onNext(Boolean isSucceed) {
                                    UIHelper.hideProgress();
                                    if (isSucceed) {
                                        SnackBarMessage.show("Password reset email sent.", SnackBarMessage.MessageType.Notification);
                                    } else {
                                        // A false result from the server is treated as the user
                                        // lacking permission for this action.
                                        _showNotPermissionDialog();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * isMakingAdmin comes from the current _role, while onClick picks nextRoleType as its
     * opposite, so the two agree. For example, Employee gives isMakingAdmin true, the "Make Admin"
     * button, and nextRoleType HrAdmin.
     */
    private void _executeChangeRole(final SecurityRoleType nextRoleType) {
        //if click at btn Make Admin
        final boolean isMakingAdmin = _role != SecurityRoleType.HrAdmin;
        String message = isMakingAdmin ? "HR Admins have access to user settings and personal information." : "Are you sure you want to remove all admin access from this user?";
        String btnText = isMakingAdmin ? "Make Admin" : "Revert to Employee";

        ConfirmationTitleDialog confirmationTitleDialog = new ConfirmationTitleDialog(
                _viewContainer.getContext(),
                "Security Role",
                message,
                btnText
        );

        confirmationTitleDialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOk) {
                if (isOk) {
                    UIHelper.showProgress(_viewContainer.getContext(), null, "Sending request");
                    AccountHelper.createObsForChangeRole(_employeeId, nextRoleType.toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    UIHelper.hideProgress();
                                }

                                @Override
                                public void onNext(Boolean isSucceed) {
                                    UIHelper.hideProgress();
                                    if (isSucceed) {
                                        // The role field and label change only after the server
                                        // succeeds, so the next tap toggles from the confirmed
                                        // role and not from a failed attempt.
                                        _role = nextRoleType;
                                        _txtUserRole.setText(PeopleHelper.getSecurityRoleLabel(_role));
                                        SnackBarMessage.show("Security Role changed.", SnackBarMessage.MessageType.Notification);
                                    } else {
                                        _showNotPermissionDialog();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Transitions are as follows. InActive goes to PendingActivation when never activated,
     * otherwise to Active. PendingActivation and Active both go to InActive. Any other status
     * returns with no dialog. For example, Active with isNeverActivated true still goes to
     * InActive.
     */
    private void _executeChangeStatus(AccountStatusType currentStatus, boolean isNeverActivated) {
        if (!_isStatusEnable) {
            return;
        }

        final AccountStatusType statusTypeChanged;
        if (currentStatus == AccountStatusType.InActive) {
            statusTypeChanged = isNeverActivated ? AccountStatusType.PendingActivation : AccountStatusType.Active;
        } else if (currentStatus == AccountStatusType.PendingActivation || currentStatus == AccountStatusType.Active) {
            statusTypeChanged = AccountStatusType.InActive;
        } else {
            return;
        }

        // A move to PendingActivation opens ChangeAccountStatusDialog, whose listener supplies
        // whether to send an activation email. Every other target uses a plain confirmation and
        // always passes false for email.
        if (statusTypeChanged == AccountStatusType.PendingActivation) {
            ChangeAccountStatusDialog dialog = new ChangeAccountStatusDialog(_viewContainer.getContext());
            dialog.setSendMailListener(new Action1<Boolean>() {
                @Override
                public void call(Boolean sendEmail) {
                    _changeAccountStatus(statusTypeChanged, sendEmail);
                }
            });
            dialog.show();
        } else {
            Resources resources = _viewContainer.getResources();
            // The empty defaults never survive, because statusTypeChanged can only be Active or
            // InActive in this branch.
            String message = "";
            String btnText = "";
            if (statusTypeChanged == AccountStatusType.Active) {
                message = resources.getString(R.string.employee_change_to_active);
                btnText = resources.getString(R.string.change_to_active);
            } else if (statusTypeChanged == AccountStatusType.InActive) {
                message = resources.getString(R.string.employee_change_to_inactive);
                btnText = resources.getString(R.string.change_to_inactive);
            }

            ConfirmationTitleDialog dialog = new ConfirmationTitleDialog(
                    _viewContainer.getContext(),
                    resources.getString(R.string.employee_account_status),
                    message,
                    btnText
            );
            dialog.showForResult().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isOk) {
                    if (isOk) {
                        _changeAccountStatus(statusTypeChanged, false);
                    }
                }
            });
        }
    }

    /**
     * Same flow as password reset. It is gated on _isResendEnable and reports success with its own
     * snackbar text.
     */
    private void _executeResendActivation() {
        if (!_isResendEnable) {
            return;
        }

        ConfirmDialog confirmationDialog = new ConfirmDialog(
                _viewContainer.getContext(),
                R.drawable.attention,
                "Are you sure you want to resend activation email?",
                "Resend Email"
        );
        confirmationDialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOk) {
                if (isOk) {
                    UIHelper.showProgress(_viewContainer.getContext(), null, "Sending request");
                    AccountHelper.createObsForResendActivation(_employeeId)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    UIHelper.hideProgress();
                                }

                                @Override
                                public void onNext(Boolean isSucceed) {
                                    UIHelper.hideProgress();
                                    if (isSucceed) {
                                        SnackBarMessage.show("Activation email sent.", SnackBarMessage.MessageType.Notification);
                                    } else {
                                        _showNotPermissionDialog();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Shared failure path for every request that returns false. The dialog's result is ignored
     * because its subscriber has an empty body.
     */
    private void _showNotPermissionDialog() {
        new AlertDialog(
                _viewContainer.getContext(),
                R.drawable.attention,
                "Looks like you're not allowed to perform this action",
                "Okay"
        ).showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOk) {

            }
        });
    }

    /**
     * Here observeOn comes before subscribeOn, unlike the other requests. In RxJava, subscribeOn
     * applies to the source wherever it sits in the chain, so the request still starts on a new
     * thread and results still arrive on the main thread.
     */
    private void _changeAccountStatus(final AccountStatusType statusType, final boolean shouldSendEmail) {
        UIHelper.showProgress(_viewContainer.getContext(), null, "Sending request");
        AccountHelper.createObsForChangeStatus(_employeeId, statusType, shouldSendEmail)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.hideProgress();
                    }

                    @Override
                    public void onNext(Boolean isSucceed) {
                        UIHelper.hideProgress();
                        if (isSucceed) {
                            _status = statusType;
                            _txtUserStatus.setText(PeopleHelper.getAccountStatusLabel(_status));

                            String notificationMessage;

                            // Example messages: InActive gives "The user is now inactive.", and
                            // PendingActivation gives "Activation email sent." when
                            // shouldSendEmail is true, otherwise "Account status changed.".
                            if (statusType == AccountStatusType.Active || statusType == AccountStatusType.InActive) {
                                notificationMessage = "The user is now " + (statusType == AccountStatusType.Active ? "active." : "inactive.");
                            } else {
                                notificationMessage = shouldSendEmail ? "Activation email sent." : "Account status changed.";
                            }

                            // Writes the new status and the derived permissions back into the
                            // People object. Reset password is allowed only when Active, and
                            // resend only when PendingActivation. This holder's own flags and row
                            // visibility keep their old values until bindData runs again.
                            _people.accountStatus = _status;
                            _people.availableAdminActions.canResetPassword = _status == AccountStatusType.Active;
                            _people.availableAdminActions.canResendActivationEmail = _status == AccountStatusType.PendingActivation;

                            // Started after the fields above are updated, so the action receives
                            // the People object already carrying the new status and permissions.
                            new UpdateUserStatusAction(_people).start();

                            SnackBarMessage.show(notificationMessage, SnackBarMessage.MessageType.Notification);
                        } else {
                            _showNotPermissionDialog();
                        }
                    }
                });
    }
}
