/*
 * Shows one approval request, either a time-off (leave) request or a kudos request, and lets the
 * viewer approve, deny or cancel it. The "$taskId", "$timeOffId" and "$appType" extras pick both
 * the sync action and the observable source of a DataView. Each RequestDetailUIModel that source
 * emits goes to _bindData, which clears per-task state, toggles sections and rebuilds the
 * approval-step views. While doing so, _bindData records the active step's type and task id, which
 * approve and deny later read to open a comment or signature screen with request code 900. A
 * RESULT_OK for that code closes this screen, and cancel runs through two dialogs and TaskHelper
 * before finishing.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.AcceptDialog;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.SyncTimeOffDetailAction;
import drataren.workmates.task.taskDetail.models.ApprovalData;
import drataren.workmates.task.taskDetail.models.ApprovalStepType;
import drataren.workmates.task.taskList.action.SyncTaskDetailAction;
import drataren.workmates.task.taskList.models.ApprovalStep;
import drataren.workmates.task.taskList.models.ApprovalTaskOption;
import drataren.workmates.task.taskList.models.RequestDetailUIModel;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskActionOption;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import drataren.workmates.task.taskList.store.TaskUISource;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.ui.TimeOffDateRangeView;
import drataren.workmates.timeOff.ui.TimeOffDateView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;

public class TaskRequestDetailActivity extends ProcessActivity {
    private TextView _txtStatus;

    private ImageView _imgStatus;
    private ImageView _imgMore;
    private TextView _txtTimeOffType;
    private TextView _txtGiveName;
    private TextView _txtGiveRole;
    private TextView _txtReceiveName;
    private TextView _txtReceiveRole;
    private TextView _txtApprover;
    private TextView _txtDescription;
    private TextView _txtActionDeny;
    private TextView _txtActionApprove;
    private TextView _txtRequestTitle;
    private TextView _txtDescriptionName;
    private TextView _txtKudosDetailName;
    private TextView _txtBadgeName;
    private TextView _txtPoint;
    private TextView _txtPointName;
    private TextView _txtNewPointName;
    private TextView _txtCurrentPointName;
    private TextView _txtNewBalance;
    private TextView _txtCurrentBalance;
    private ViewGroup _detailView;
    private ViewGroup _seePostView;
    private ViewGroup _approvalView;
    private ViewGroup _actionGroupView;
    private ViewGroup _kudosDetailView;
    private ViewGroup _kudosContentView;
    private ViewGroup _timeOffDetailView;
    private ViewGroup _companyBalanceView;
    private ViewGroup _approveContentView;
    private ViewGroup _timeOffContentView;
    private ViewGroup _balanceContentView;

    private TextView _txtReadMore;
    private TimeOffDateView _dateView;
    private TaskPeopleView _relatedView;
    private TimeOffDateRangeView _dateRangeView;
    private TaskBalanceView _balanceView;
    private ImageView _imgGive;
    private ImageView _imgReceive;
    private LoadingIndicator _loadingIndicator;
    /**
     * Read from the "$taskId" extra. Loading prefers _timeOffId when that is non-empty, but the
     * cancel flow tries this id first.
     */
    private String _taskId;
    /**
     * Read from the "$timeOffId" extra. When non-empty, it decides both the sync action and the
     * data source, so _taskId is then used only by cancel, approval details and sync-error
     * matching.
     */
    private String _timeOffId;
    /**
     * Copied from shouldSendLeaveRequestCancelationEmail on every bind. It switches the cancel
     * confirmation between the send-request or email texts and the plain cancel texts.
     */
    private boolean _sendRequest;
    /**
     * Kudos group id, set together with _postId on each bind and cleared by _resetData. It is
     * passed to CommentListActivity when "see post" is tapped.
     */
    public String _groupId;
    /**
     * Read once from settings when the content is created. The balance section shows only when
     * this is true and the task has leave details.
     */
    private boolean _balanceTracking;
    private String _postId;
    /**
     * Step type of the approval step whose stepId equals the task's currentStepId, found while the
     * step views are rebuilt. It stays null when no step matches, and approve or deny then do
     * nothing.
     */
    private ApprovalStepType _stepType;
    private String _stepTaskId;
    /**
     * Subscription that syncs and observes the request. It is handed to the base class through
     * setupSubscribers.
     */
    private DataView<RequestDetailUIModel> _dataView;

    /**
     * Last validation error shown. A re-emitted model with the same first error does not show the
     * snackbar again. This field is not cleared by _resetData, so it persists across binds.
     */
    private String _validationError;
    private ApplicationType _applicationType;
    /**
     * One-shot flag so the cancellation-request warning appears at most once for this activity
     * instance, however many times data is re-bound.
     */
    private boolean _showRequestCancelMessage;

    /**
     * Tap handler for mention spans in the kudos message. Null people and people that are not
     * active are ignored, so only active employees open a person detail screen.
     */
    private Action1<People> onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive) {
                PeopleDetailActivity.startActivity(TaskRequestDetailActivity.this, people.getId(), null);
            }
        }
    };

    /**
     * The "more" icon is visible only when the task allows cancel. Tapping it chains a
     * RequestDialog, then an AcceptDialog, and only the second dialog's confirm runs the cancel.
     */
    private View.OnClickListener _onMoreActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final RequestDialog requestDialog = new RequestDialog(TaskRequestDetailActivity.this);
            requestDialog.setRequestAction(new Action0() {
                @Override
                public void call() {
                    requestDialog.dismiss();
                    // Checked after the first dialog is dismissed. When it reports offline, the
                    // flow stops before any confirmation is built.
                    if(NetworkMessageHelper.isShowOffline()) {
                        return;
                    }
                    AcceptDialog confirmDialog = new AcceptDialog(TaskRequestDetailActivity.this);
                    confirmDialog.setBackgroundDrawable(R.drawable.button_main_bg);
                    confirmDialog.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Action text, title and message all switch together on _sendRequest, so the
                    // three strings always describe the same variant.
                    confirmDialog.setActionText(getResources().getString(_sendRequest ? R.string.send_request : R.string.cancel_request));
                    confirmDialog.setTitle(getResources().getString(_sendRequest ? R.string.request_cancelation : R.string.cancel_request));
                    confirmDialog.setMessage(getResources().getString(_sendRequest ? R.string.cancel_request_message_email : R.string.cancel_request_message));
                    confirmDialog.setConfirmAction(new Action0() {
                        @Override
                        public void call() {
                            // The task path takes precedence and sends an ApprovalData carrying
                            // only the "Cancel" action. The time-off path runs only when there is
                            // no task id, and with both ids empty the confirm does nothing.
                            if (!StringHelper.isEmpty(_taskId)) {
                                ApprovalData approvalData = new ApprovalData(null, null, "Cancel");
                                TaskHelper.executeTaskAction(TaskRequestDetailActivity.this, _taskId, approvalData, new Action0() {
                                    @Override
                                    public void call() {
                                        // Finishing happens inside the completion callback, so the
                                        // screen stays open until TaskHelper invokes it.
                                        finish();
                                    }
                                });
                            } else if (!StringHelper.isEmpty(_timeOffId)) {
                                TaskHelper.executeTimeOffAction(TaskRequestDetailActivity.this, _timeOffId, new Action0() {
                                    @Override
                                    public void call() {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                    confirmDialog.show();
                }
            });

            requestDialog.show();
        }
    };

    /**
     * Lifts the line cap so the whole description shows, then hides the link. After this, the
     * layout listener sees a negative difference, so the link stays hidden.
     */
    private View.OnClickListener _onReadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _txtDescriptionName.setMaxLines(Integer.MAX_VALUE);
            _txtReadMore.setVisibility(View.GONE);
        }
    };

    // Shows "read more" only while the description has more lines than it may display
    private View.OnLayoutChangeListener _onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            TextView descriptionTextView = (TextView) view;
            // Lines beyond the cap. For example, 7 laid-out lines with a max of 4 gives 3, so
            // "read more" shows. After expanding, the max is Integer.MAX_VALUE and the result is
            // negative.
            final int ellipsisCount = descriptionTextView.getLineCount() - descriptionTextView.getMaxLines();
            // The visibility change is posted instead of applied directly, because changing
            // visibility inside a layout callback would request a new layout during the current
            // pass.
            view.post(new Runnable() {
                @Override
                public void run() {
                    _txtReadMore.setVisibility(ellipsisCount > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Closes the screen when the comment or signature screen started by _executeRequestAction
        // with request code 900 returns RESULT_OK. Other codes, or a cancelled result, leave it
        // open.
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                if (requestCode == 900 &&
                        resultCode == RESULT_OK) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_request_detail_activity);
        // These extra keys must match those written by getIntent below.
        _taskId = getIntent().getStringExtra("$taskId");
        _timeOffId = getIntent().getStringExtra("$timeOffId");
        _balanceTracking = SettingHelper.isTimeOffBalanceTrackingEnabled();
        // A missing extra leaves this null. Anything other than KUDOS, null included, selects the
        // time-off title and getTaskRequestById.
        _applicationType = (ApplicationType) getIntent().getSerializableExtra("$appType");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, "", true);

        _dateView = (TimeOffDateView) findViewById(R.id.dateView);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _imgStatus = (ImageView) findViewById(R.id.imgStatus);
        _imgMore = (ImageView) findViewById(R.id.imgMoreAction);
        _detailView = (ViewGroup) findViewById(R.id.detailView);
        _txtApprover = (TextView) findViewById(R.id.txtApprover);
        _txtReadMore = (TextView) findViewById(R.id.txtReadMore);
        _txtActionDeny = (TextView) findViewById(R.id.txtActionDeny);
        _dateRangeView = (TimeOffDateRangeView) findViewById(R.id.dateRangeView);
        _txtTimeOffType = (TextView) findViewById(R.id.txtTimeOffType);
        _txtDescription = (TextView) findViewById(R.id.txtDescription);
        _txtRequestTitle = (TextView) findViewById(R.id.txtRequestTitle);
        _txtActionApprove = (TextView) findViewById(R.id.txtActionApprove);
        _imgGive = (ImageView) findViewById(R.id.imgGive);
        _txtPoint = (TextView) findViewById(R.id.txtPoint);
        _imgReceive = (ImageView) findViewById(R.id.imgReceive);
        _txtGiveName = (TextView) findViewById(R.id.txtGiveName);
        _txtGiveRole = (TextView) findViewById(R.id.txtGiveRole);
        _txtBadgeName = (TextView) findViewById(R.id.txtBadgeName);
        _txtPointName = (TextView) findViewById(R.id.txtPointName);
        _txtNewBalance = (TextView) findViewById(R.id.txtNewBalance);
        _txtReceiveName = (TextView) findViewById(R.id.txtReceiveName);
        _txtReceiveRole = (TextView) findViewById(R.id.txtReceiveRole);
        _txtNewPointName = (TextView) findViewById(R.id.txtNewPointName);
        _txtCurrentBalance = (TextView) findViewById(R.id.txtCurrentBalance);
        _txtKudosDetailName = (TextView) findViewById(R.id.txtKudosDetailName);
        _txtCurrentPointName = (TextView) findViewById(R.id.txtCurrentPointName);
        _seePostView = (ViewGroup) findViewById(R.id.seePostView);
        _relatedView = (TaskPeopleView) findViewById(R.id.relatedView);
        _balanceView = (TaskBalanceView) findViewById(R.id.balanceView);
        _approvalView = (ViewGroup) findViewById(R.id.approvalView);
        _actionGroupView = (ViewGroup) findViewById(R.id.actionGroupView);
        _kudosDetailView = (ViewGroup) findViewById(R.id.kudosDetailView);
        _kudosContentView = (ViewGroup) findViewById(R.id.kudosContentView);
        _loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        _timeOffDetailView = (ViewGroup) findViewById(R.id.timeOffDetailView);
        _companyBalanceView = (ViewGroup) findViewById(R.id.companyBalanceView);
        _txtDescriptionName = (TextView) findViewById(R.id.txtDescriptionName);
        _approveContentView = (ViewGroup) findViewById(R.id.approveContentView);
        _timeOffContentView = (ViewGroup) findViewById(R.id.timeOffContentView);
        _balanceContentView = (ViewGroup) findViewById(R.id.balanceContentView);

        _txtRequestTitle.setText(_applicationType == ApplicationType.KUDOS ? "Request Status" : "Time Off Request Status");

        // onSyncData supplies the action that refreshes the record, createDataSource supplies the
        // observable that the record is read from, and onDataChanging sends each emitted model to
        // _bindData.
        _dataView = new DataView<RequestDetailUIModel>() {
            private final TaskUISource _source = new TaskUISource();

            @Override
            protected void onActionExecuted(ActionBase action, Throwable throwable) {
                // Reacts only to a task-detail sync whose task id equals this screen's id, so
                // syncs of other tasks are ignored. VIEW_TASK shows the role-changed dialog and
                // NOT_FOUND shows the deleted dialog, while any other error type does nothing
                // here.
                if (action instanceof SyncTaskDetailAction) {
                    SyncTaskDetailAction syncTaskDetailAction = (SyncTaskDetailAction) action;
                    if (StringHelper.equals(_taskId, syncTaskDetailAction.getTaskId())) {
                        if (syncTaskDetailAction.getErrorType() == SyncTaskErrorType.VIEW_TASK) {
                            _showViewTask();
                        } else if (syncTaskDetailAction.getErrorType() == SyncTaskErrorType.NOT_FOUND) {
                            _showNotFoundTask();
                        }
                    }
                }
            }

            @Override
            protected ActionBase onSyncData() {
                // Uses the same time-off-first precedence as createDataSource, so the record being
                // synced is the one being observed.
                if (!StringHelper.isEmpty(_timeOffId)) {
                    return new SyncTimeOffDetailAction(_timeOffId);
                }
                return new SyncTaskDetailAction(_taskId);
            }

            @Override
            protected Observable<RequestDetailUIModel> createDataSource() {
                if (!StringHelper.isEmpty(_timeOffId)) {
                    return _source.getTimeOffRequestById(_timeOffId);
                }
                // With no time-off id, the application type chooses between the kudos query and
                // the plain task-request query for the same task id.
                return _applicationType == ApplicationType.KUDOS ? _source.getTaskKudosById(_taskId) : _source.getTaskRequestById(_taskId);
            }

            @Override
            protected void onDataChanging(RequestDetailUIModel data) {
                _bindData(data);
            }
        };

        _imgMore.setOnClickListener(_onMoreActionClickListener);
        _txtReadMore.setOnClickListener(_onReadMoreClickListener);
        // Re-checks after each layout whether the description overflows, because its text and
        // visibility change on every bind.
        _txtDescriptionName.addOnLayoutChangeListener(_onLayoutChangeListener);

        // Needed so the clickable spans in the description, the mention spans and the links from
        // formatted HTML, react to taps.
        _txtDescriptionName.setMovementMethod(LinkMovementMethod.getInstance());

        // Opens approval details with both ids. The view is only visible when the task has
        // approver details.
        _detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApprovalDetailActivity.startActivity(TaskRequestDetailActivity.this, _taskId, _timeOffId);
            }
        });

        _seePostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // _postId is cleared on each bind, so a tap before kudos data arrives does
                // nothing.
                if (!StringHelper.isEmpty(_postId)) {
                    CommentListActivity.startActivity(TaskRequestDetailActivity.this,
                            _groupId, _postId);
                }
            }
        });
        _txtActionDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deny and approve share one path and differ only in the approve flag and the
                // action label passed to the next screen.
                _executeRequestAction(false, "Deny");
            }
        });

        _txtActionApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _executeRequestAction(true, "Approve");
            }
        });
        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Only the data view is subscribed. Sync error handling and binding both flow through it.
        return new SubscriptionInfo[]{
                _dataView
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation closes the screen, and the item is still passed to the base class.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears values that come from a single model so a new emission without kudos details or
     * without an active step keeps no stale post id or step. Flags such as _sendRequest,
     * _validationError and _showRequestCancelMessage are not cleared here.
     */
    private void _resetData() {
        _postId = null;
        _groupId = null;
        _stepType = null;
        _stepTaskId = null;
    }

    /**
     * Non-cancelable dialog with only the OK button. Whatever result it emits, the screen is
     * closed.
     */
    private void _showViewTask() {
        ConfirmDialog confirmDialog = new ConfirmDialog(TaskRequestDetailActivity.this,
                R.drawable.attention_small,
                getString(R.string.task_role_has_changed),
                getString(R.string.ok)).hideSubBtn();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                finish();
            }
        });
    }

    /**
     * Same shape as the role-changed dialog but for a deleted task. Any result closes the screen.
     */
    private void _showNotFoundTask() {
        ConfirmDialog confirmDialog = new ConfirmDialog(TaskRequestDetailActivity.this,
                R.drawable.attention_small,
                getString(R.string.task_has_been_deleted),
                "Return to Task List").hideSubBtn();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                finish();
            }
        });
    }

    /**
     * Runs on every emitted model. After the reset, a null model or a model without a task returns
     * early and leaves the views as they were.
     */
    private void _bindData(RequestDetailUIModel data) {
        _resetData();
        if (data != null && data.task != null) {
            TaskActionOption taskActionOption = data.task.taskActionOptions;
            // Missing action options or approval options make approve, cancel and deny all false,
            // which hides the corresponding controls below.
            ApprovalTaskOption approvalTaskOption = taskActionOption != null ? taskActionOption.approvalTaskOptions : null;

            boolean canApprove = approvalTaskOption != null && approvalTaskOption.canApprove;
            boolean canCancel = approvalTaskOption != null && approvalTaskOption.canCancel;
            boolean canDeny = approvalTaskOption != null && approvalTaskOption.canDeny;
            String postId = data.task.kudosDetails != null ? data.task.kudosDetails.postId : null;
            String groupId = data.task.kudosDetails != null ? data.task.kudosDetails.groupId : null;

            // Kudos requests read task.description while leave requests read
            // leaveRequestDetails.description. The caption and the text show only when the
            // relevant one is non-empty.
            boolean hasDescription = (data.task.kudosDetails != null && !StringHelper.isEmpty(data.task.description)) ||
                    (data.task.leaveRequestDetails != null && !StringHelper.isEmpty(data.task.leaveRequestDetails.description));
            _postId = postId;
            _groupId = groupId;
            _sendRequest = data.task.shouldSendLeaveRequestCancelationEmail;
            _relatedView.bindData(data.relatedPeople, data.task.relatedTo);
            _txtStatus.setText(TimeOffHelper.getTimeOffStatus(data.task.approvalStatus));
            _imgStatus.setImageResource(TaskHelper.getApproveStatusResourceId(data.task.approvalStatus));

            // The indicator is hidden only once a kudos, leave or approval-step payload is
            // present. A task with none of these leaves it as it is.
            if (data.task.kudosDetails != null || data.task.leaveRequestDetails != null || data.task.approvalSteps != null) {
                _loadingIndicator.hideIndicator();
            }
            UIHelper.setVisibility(_imgMore, canCancel);
            UIHelper.setVisibility(_txtActionDeny, canDeny);
            UIHelper.setVisibility(_txtActionApprove, canApprove);
            UIHelper.setVisibility(_txtDescription, hasDescription);
            UIHelper.setVisibility(_txtDescriptionName, hasDescription);
            // The action bar shows when at least one of deny or approve is allowed.
            UIHelper.setVisibility(_actionGroupView, canApprove || canDeny);
            UIHelper.setVisibility(_kudosDetailView, data.task.kudosDetails != null);
            UIHelper.setVisibility(_kudosContentView, data.task.kudosDetails != null);
            UIHelper.setVisibility(_companyBalanceView, data.task.kudosDetails != null);
            UIHelper.setVisibility(_timeOffDetailView, data.task.leaveRequestDetails != null);
            UIHelper.setVisibility(_detailView, !CollectionHelper.isEmpty(data.task.approversDetails));
            UIHelper.setVisibility(_approveContentView, !CollectionHelper.isEmpty(data.task.approvalSteps));
            UIHelper.setVisibility(_seePostView, data.task.kudosDetails != null && !StringHelper.isEmpty(postId));
            UIHelper.setVisibility(_balanceContentView, _balanceTracking && data.task.leaveRequestDetails != null);
            UIHelper.setVisibility(_timeOffContentView, data.task.leaveRequestDetails != null || data.task.kudosDetails != null);

            if (data.task.kudosDetails != null) {
                // Points and balance are truncated toward zero from their double values, and null
                // counts as 0. For example, points 25.0 and balance 100.0 give a new balance of
                // 100 − 25 = 75. Points above the balance give a negative result.
                int points = data.task.kudosDetails.points != null ? (int) data.task.kudosDetails.points.doubleValue() : 0;
                int currentCompanyBalance = data.task.kudosDetails.currentCompanyBalance != null ? (int) data.task.kudosDetails.currentCompanyBalance.doubleValue() : 0;
                int newCompanyBalance = currentCompanyBalance - points;

                _txtDescription.setText("Message");
                _txtBadgeName.setText(data.badgeName);
                _txtPoint.setText(String.valueOf(points));
                _txtDescriptionName.setText(data.task.description);
                _txtNewBalance.setText(String.valueOf(newCompanyBalance));
                _txtCurrentBalance.setText(String.valueOf(currentCompanyBalance));
                _txtPointName.setText(StringHelper.getPluralText(points, "point", "points"));
                _txtNewPointName.setText(StringHelper.getPluralText(newCompanyBalance, "pt", "pts"));
                _txtCurrentPointName.setText(StringHelper.getPluralText(currentCompanyBalance, "pt", "pts"));
                _txtGiveRole.setText(data.givenPeople != null ? data.givenPeople.positionName : "");
                _txtGiveName.setText(data.givenPeople != null ? data.givenPeople.getShortName() : "");
                _txtReceiveRole.setText(data.receivePeople != null ? data.receivePeople.positionName : "");
                // Runs after the message text is set above, so the mention spans apply to the
                // kudos message rather than to an earlier text.
                SocialItemUIHelper.createMentionSpan(_txtDescriptionName, data.peopleMap, onEmployeeClicked);
                _txtReceiveName.setText(data.receivePeople != null ? data.receivePeople.getShortName() : "");
                _txtKudosDetailName.setText(TaskHelper.getKudosDetailText(data.givenPeople, data.receivePeople,
                        data.badgeName, points, getResources().getColor(R.color.text_primary_color), getResources().getColor(R.color.inactive_text)));

                UIHelper.setPeopleImageView(_imgGive, PeopleHelper.getPeopleImageResourceUrl(data.givenPeople));
                UIHelper.setPeopleImageView(_imgReceive, PeopleHelper.getPeopleImageResourceUrl(data.receivePeople));
            }
            // Runs after the kudos block, so if a task had both payloads the leave caption and
            // formatted description would replace the kudos ones. Start and end dates are
            // converted from local time to UTC before the range view binds them.
            if (data.task.leaveRequestDetails != null) {
                _txtDescription.setText("Description");
                _dateRangeView.bindData(DateTimeHelper.localToUtc(data.task.leaveRequestDetails.startDate),
                        DateTimeHelper.localToUtc(data.task.leaveRequestDetails.endDate), false);
                _balanceView.bindData(data.task.leaveRequestDetails);
                _txtTimeOffType.setText(data.task.leaveRequestDetails.timeOffTypeName);
                _txtDescriptionName.setText(StringHelper.formatHtml(this, data.task.leaveRequestDetails.description));
                _dateView.bindData(data.task.leaveRequestDetails.totalDurationInDays, data.task.leaveRequestDetails.totalDurationInHours,
                        data.task.leaveRequestDetails.enableTimeFrameEdit, data.task.leaveRequestDetails.dateEntries);
            }

            // Requires both the steps and the approvers collection. Approvers are looked up per
            // stepId and may be null for a step. The old step views are removed first so
            // re-binding does not stack duplicates.
            if (data.task.approvalSteps != null && data.approvers != null) {
                int totalPeople = data.approvers.size();
                int vPadding = UIHelper.convertDpToPx(_approvalView, 8);
                int hPadding = UIHelper.convertDpToPx(_approvalView, 16);
                _approvalView.removeAllViews();
                // One-based step number shown on each step view: the first step is 1, the second
                // 2.
                int index = 1;
                for (ApprovalStep approvalStep : data.task.approvalSteps) {
                    List<People> approvers = data.approvers.get(approvalStep.stepId);
                    TaskGroupApproveView approveView = new TaskGroupApproveView(this);
                    // If several steps match currentStepId, the last one processed sets _stepType
                    // and _stepTaskId.
                    boolean isActiveStep = StringHelper.equals(data.task.currentStepId, approvalStep.stepId);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Spacing is given in dp and converted to pixels: 8 dp top margin, with 16 dp
                    // horizontal and 8 dp vertical padding.
                    params.topMargin = UIHelper.convertDpToPx(approveView, 8);

                    approveView.setPadding(hPadding,
                            vPadding, hPadding, vPadding);
                    approveView.setLayoutParams(params);
                    approveView.bindData(approvalStep, approvers, approvalStep.assigneeDisplayName, index, isActiveStep, approvalStep.isAutoApproved);
                    _approvalView.addView(approveView);
                    if (isActiveStep) {
                        _stepType = approvalStep.type;
                        _stepTaskId = approvalStep.taskId;
                    }
                    index++;
                }

                StringBuilder approversTitle = new StringBuilder("Approvers");
                // The count is data.approvers.size(). With 3 the title reads "Approvers (3)", and
                // with 0 or 1 it stays "Approvers".
                if (totalPeople > 1) {
                    approversTitle.append(" (").append(totalPeople).append(")");
                }

                _txtApprover.setText(approversTitle.toString());
            }

            if (data.task.taskActionOptions != null &&
                    data.task.taskActionOptions.approvalTaskOptions != null &&
                    !CollectionHelper.isEmpty(data.task.taskActionOptions.approvalTaskOptions.validationErrors)) {
                // Only the first validation error is shown. Comparing it with _validationError
                // keeps repeated emissions of the same message from showing it again.
                String message = data.task.taskActionOptions.approvalTaskOptions.validationErrors.get(0);
                if (!StringHelper.equals(message, _validationError)) {
                    _validationError = message;
                    SnackBarMessage.showError(message);
                }
            }

            if (data.task.isRequestingCancel && data.relatedPeople != null && !_showRequestCancelMessage) {
                // Set before deciding who requested, so the warning appears once whichever branch
                // runs.
                _showRequestCancelMessage = true;
                // The wording depends on whether the signed-in user is the related employee.
                // Otherwise the other person's full name goes into the message.
                if (StringHelper.equals(AuthenticationStore.getUserId(), data.relatedPeople.employeeId)) {
                    SnackBarMessage.showWarning(getString(R.string.you_have_requested_time_off_cancelation));
                } else {
                    SnackBarMessage.showWarning(String.format(getString(R.string.user_has_requested_time_off_cancelation), data.relatedPeople.fullName));
                }
            }

        }
    }

    private void _executeRequestAction(boolean isApprove, String action) {
        // Approval and ApprovalAndSignature both open the comment screen, and the flag tells it
        // whether a signature is also needed. Signature opens the signature screen directly. A
        // null or other step type does nothing. Both screens use request code 900, which
        // attachedLifeCycle watches.
        if (_stepType == ApprovalStepType.Approval || _stepType == ApprovalStepType.ApprovalAndSignature) {
            TaskCommentActivity.startActivityResult(this, _stepTaskId, isApprove, _stepType == ApprovalStepType.ApprovalAndSignature, action, 900);
        } else if (_stepType == ApprovalStepType.Signature) {
            SignatureActivity.startActivityResult(this, _stepTaskId, isApprove, action, null, 900);
        }
    }

    /**
     * Builds the launch intent under the keys read in onCreateContentView. Either id may be null,
     * and when timeOffId is non-empty the screen loads the time-off record.
     */
    public static Intent getIntent(Context context, String taskId, String timeOffId, ApplicationType applicationType) {
        Intent intent = new Intent(context, TaskRequestDetailActivity.class);
        intent.putExtra("$timeOffId", timeOffId);
        intent.putExtra("$appType", applicationType);
        intent.putExtra("$taskId", taskId);
        return intent;
    }

    /**
     * Starts the screen from any context using the intent built by getIntent.
     */
    public static void startActivity(Context context, String taskId, String timeOffId, ApplicationType applicationType) {
        context.startActivity(getIntent(context, taskId, timeOffId, applicationType));
    }
}
