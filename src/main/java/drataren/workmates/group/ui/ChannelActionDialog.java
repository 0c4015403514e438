/*
 * Bottom sheet of channel actions for the logged-in user: members, follow or unfollow, leave,
 * delete, settings and cancel. The constructor builds an action model from the group and the user
 * id, then shows each action according to isMyChannel, isMember and the admin flag. Leave and
 * delete go through GroupHelper; their completion dismisses the sheet and runs the optional
 * callback set with setLeaveOrDeleteAction. The other actions dismiss the sheet themselves, and
 * most handlers stop quietly when there is no current activity.
 */
package drataren.workmates.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupActionModel;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.shared.ui.dialog.ExecutingDialog;
import drataren.workmates.shared.ui.view.ItemActionView;

import rx.functions.Action0;

public class ChannelActionDialog extends BottomSheetDialog {
    private final Group _group;
    private final String       _loginUserId;
    /**
     * May be null; the leave handler checks for that before use.
     */
    private final GroupActionModel actionModel;
    /**
     * Optional and set after construction, so both paths that use it check for null.
     */
    private       Action0      _leaveOrDeleteAction;

    private final TextView _txtCancel;
    private final ItemActionView _leaveView;
    private final ItemActionView _memberView;
    private final ItemActionView _followView;
    private final ItemActionView _deleteView;
    private final ItemActionView _settingView;

    public ChannelActionDialog(final Context context, GroupUIModel group, boolean isMyChannel, boolean isMember) {
        super(context, R.style.WmBottomSheetDialogTheme);
        setContentView(R.layout.channel_action_dialog);

        this._group = group.group;
        this._loginUserId = AuthenticationStore.getUserId();
        this.actionModel = GroupHelper.getGroupActionModel(group.group, _loginUserId);

        _txtCancel = findViewById(R.id.txtCancel);
        _leaveView = findViewById(R.id.leaveView);
        _memberView = findViewById(R.id.memberView);
        _followView = findViewById(R.id.followView);
        _deleteView = findViewById(R.id.deleteView);
        _settingView = findViewById(R.id.settingView);

        // The label and icon reflect the follow state when the sheet was built and are not
        // refreshed while it is open.
        _followView.setText(_group.isFollowing ? "Unfollow" : "Follow");
        _followView.setIcon(_group.isFollowing ? R.drawable.ic_unfollow : R.drawable.ic_follow);
        // Example: an admin member of their own channel sees only Members and Settings; a plain
        // member of another channel sees Members, Leave and Follow.
        _memberView.setVisibility(isMember ? View.VISIBLE : View.GONE);
        _leaveView.setVisibility(isMember && !isMyChannel ? View.VISIBLE : View.GONE);
        _followView.setVisibility(isMember && !isMyChannel ? View.VISIBLE : View.GONE);
        _deleteView.setVisibility(group.isChannelAdmin && !isMyChannel ? View.VISIBLE : View.GONE);
        _settingView.setVisibility(isMember && group.isChannelAdmin ? View.VISIBLE : View.GONE);

        // The listener fields are initialized before the constructor body runs, so none of them is
        // null here.
        _leaveView.setOnClickListener(_onLeaveClick);
        _txtCancel.setOnClickListener(_onCancelClick);
        _memberView.setOnClickListener(_onMemberClick);
        _followView.setOnClickListener(_onFollowClick);
        _deleteView.setOnClickListener(_onDeleteClick);
        _settingView.setOnClickListener(_onSettingClick);
    }

    //region Events handling
    private View.OnClickListener _onMemberClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a current activity nothing happens and the sheet stays open.
            Activity activity = ApplicationState.getCurrentActivity();
            if (activity == null) {
                return;
            }

            dismiss();
            GroupMembersActivity.startActivity(activity, _group.id);
        }
    };

    private View.OnClickListener _onFollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current follow state is passed in, and the sheet closes only once the follow
            // dialog is dismissed.
            ExecutingDialog dialog = GroupHelper.showFollowDialog(_group, _group.isFollowing);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dismiss();
                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener _onLeaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = ApplicationState.getCurrentActivity();
            // A null action model turns Leave into a no-op, since its admin and member-count
            // values are needed below.
            if (activity == null || actionModel == null) {
                return;
            }

            // The admin flag, last-admin flag and member count come from the action model built in
            // the constructor; the Action0 passed here dismisses the sheet and runs the callback
            // when GroupHelper calls it.
            GroupHelper.executeLeaveChannel(activity, _loginUserId, _group, actionModel.isAdmin, actionModel.isLastAdmin, actionModel.memberSize, new Action0() {
                @Override
                public void call() {
                    dismiss();
                    if (_leaveOrDeleteAction != null) {
                        _leaveOrDeleteAction.call();
                    }
                }
            });
        }
    };

    private View.OnClickListener _onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = ApplicationState.getCurrentActivity();
            if (context == null) {
                return;
            }

            // Deletion happens only through this dialog's execute action, so cancelling leaves the
            // channel untouched.
            ExecutingDialog executeDialog = new ExecutingDialog(context, R.layout.stack_execute_dialog);
            executeDialog.setExecuteAction(new Action0() {
                @Override
                public void call() {
                    // The sheet is dismissed and the callback runs right after deleteChannel
                    // returns.
                    GroupHelper.deleteChannel(context, _group);
                    dismiss();
                    if (_leaveOrDeleteAction != null) {
                        _leaveOrDeleteAction.call();
                    }
                }
            });
            executeDialog.setDescription(Html.fromHtml(context.getResources().getString(R.string.delete_channel_message)));
            executeDialog.setExecute(context.getResources().getString(R.string.confirm_delete_channel));
            executeDialog.setCancelText(context.getResources().getString(R.string.no_change_my_mind));
            executeDialog.showTitle(false);
            executeDialog.show();
        }
    };

    private View.OnClickListener _onSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = ApplicationState.getCurrentActivity();
            if (activity == null) {
                return;
            }

            // Settings are opened before the sheet is dismissed, while the activity reference is
            // still in hand.
            GroupHelper.openChannelSettings(activity, _group.id);
            dismiss();
        }
    };

        private View.OnClickListener _onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    //endregion

    //region Public methods
    public void setLeaveOrDeleteAction(Action0 leaveOrDeleteAction) {
        // Replaces any earlier callback; passing null means leave and delete only dismiss the
        // sheet.
        this._leaveOrDeleteAction = leaveOrDeleteAction;
    }
    //endregion
}
