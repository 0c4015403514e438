/*
 * Shows the details of one task and lets the user skip it, complete it, cancel it or move it back
 * to incomplete. The task id, type, status and application type come from intent extras. A
 * DataView reads a TaskDetailUIModel from TaskUISource, and _bindData redraws the whole screen on
 * every emission. The type, status and application type fields start from the intent and are
 * replaced by each bound model's values. Status changes go through dialogs that start a
 * ChangeTaskStatusAction, and onActionExecuted handles only results for this task id. Store
 * subscriptions for document results, upload progress, articles and network state feed the one
 * type-specific _taskDetailView that TaskViewFactory creates.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.ChangeTaskStatusAction;
import drataren.workmates.task.taskDetail.models.DialogData;
import drataren.workmates.task.taskDetail.models.DocumentResult;
import drataren.workmates.task.taskDetail.models.constants.DialogType;
import drataren.workmates.task.taskList.action.SyncTaskDetailAction;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskActionOption;
import drataren.workmates.task.taskList.models.TaskDetailUIModel;
import drataren.workmates.task.taskList.models.TaskNotification;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;
import drataren.workmates.task.taskList.store.TaskStore;
import drataren.workmates.task.taskList.store.TaskUISource;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static drataren.workmates.shared.utilities.DateTimeHelper.utcToLocal;
import static drataren.workmates.shared.utilities.WebRequestHelper.obsCookieRequest;
import static drataren.workmates.task.business.TaskHelper.getDateString;
import static drataren.workmates.task.taskList.models.constants.TaskStatus.CANCELED;
import static drataren.workmates.task.taskList.models.constants.TaskStatus.CURRENT;
import static drataren.workmates.task.taskList.models.constants.TaskType.APPROVAL;
import static drataren.workmates.task.taskList.models.constants.TaskType.DOCUMENT_REQUEST;
import static drataren.workmates.task.taskList.models.constants.TaskType.PLAIN;
import static drataren.workmates.task.taskList.models.constants.TaskType.VIDEO;

/**
 * Overrides the ProcessActivity hooks for building the content view, attaching lifecycle callbacks
 * and listing subscribers, plus the toolbar home and back handlers.
 */
public class TaskDetailActivity extends ProcessActivity {
    /**
     * Intent extra keys, written by startActivity and getIntent and read in onCreateContentView.
     * getIntent writes only TASK_ID, so the other three read back as null for intents it builds.
     */
    private static final String TASK_TYPE = "$taskType";
    private static final String TASK_STATUS = "$taskStatus";
    private static final String TASK_APPLICATION_TYPE = "$taskApplicationType";
    private static final String TASK_ID = "$taskId";

    /**
     * Id of the shown task. It builds every sync and status action and filters action results in
     * onActionExecuted, so results for other tasks are ignored.
     */
    private String _taskId;
    /**
     * Set once the type-specific detail view has been added to a container. _bindTaskContainers is
     * called from onCreateContentView and from every bind, and this flag stops it from adding a
     * second view.
     */
    private boolean _hasTaskInfo;
    /**
     * Last network state handled by the network subscriber. It starts from NetworkMessageHelper in
     * onCreateContentView and is compared with each new state.
     */
    private boolean _isOnline;
    private int _viewOnWebColor;
    private int _peopleActiveColor;
    private int _peopleInactiveColor;
    private int _completeOnWebColor;
    private WebView _wvDescription;
    private TextView _txtToolbarTitle;
    /**
     * Shown when a sync reports a VIEW_TASK error. Its action button closes the screen.
     */
    private InformationDialog _returnTaskListDialog;
    private TextView _txtReadMore, _txtComplete;
    /**
     * _changedTaskStatus holds the status picked by the skip or complete listener. The accept
     * listener of _taskCompleteDialog reads it later, so each listener sets it before showing the
     * dialog.
     */
    private TaskStatus _taskStatus, _changedTaskStatus;
    private TextView _txtRelatedTo, _txtActionSkip, _txtRelatedName;
    /**
     * Offers cancel and back-to-incomplete. Its listener gets true for cancel, which maps to
     * CANCELED, and false otherwise, which maps to CURRENT.
     */
    private MoreTaskActionDialog _moreTaskActionDialog;

    private TextView _txtDueDate, _txtAction;
    private TextView _txtOverdueStatusIndicator;

    private TextView _txtAssignedName;
    /**
     * Main data subscription, built in onCreateContentView and placed first in setupSubscribers.
     * It also starts the status-change actions, so their results reach its onActionExecuted.
     */
    private DataView<TaskDetailUIModel> _dataView;
    /**
     * Asks whether to leave while an upload runs. Yes cancels the upload and finishes; no only
     * dismisses.
     */
    private ConfirmationDialog _confirmationDialog;

    private TextView _txtEmployeeExecuted, _txtCreatedByName, _txtActionComplete;
    private TextView _txtHiddenStatusIndicator, _txtReminder, _txtNotification;
    private TextView _txtReminderDes, _txtRequestStatus, _txtNotificationDes;
    private TextView _txtReminderDesEmpty, _txtNotificationDesEmpty, _txtCompleteOnWeb;

    private ImageView _imgRelatedTo, _imgCreatedBy, _imgStatus, _imgEmployeeExecuted;
    private ViewGroup _reminderContainerView, _notificationContainerView;
    private ImageView _imgAssignEmployeeFirst, _imgAssignEmployeeSecond, _imgMore;
    private ViewGroup _imgAssigneeGroup, _skipCompleteActionView, _actionGroupView;
    private ImageView _imgAssignEmployeeThird, _imgTaskType;

    private ViewGroup _statusDetailView, _documentContainer, _notificationEmptyView;
    private ViewGroup _videoContainer, _reminderEmptyView, _taskOnWebActionView, _relatedContainerView;
    private Subscription _subTaskRequest;

    private ViewGroup _notificationGroupView;

    /**
     * Type-specific body view from TaskViewFactory. It stays null when the factory returns null,
     * which is why every use checks it first.
     */
    private TaskDetailView _taskDetailView;

    private TaskCompleteDialog _taskCompleteDialog;

    private LoadingLayout _loadingReminderView, _loadingNotificationView;
    private LoadingLayout _loadingCreatedEmployee, _loadingUpdatedEmployeeView;

    /**
     * Last model passed to _bindData. It is null until the first non-null model with a task
     * arrives.
     */
    private TaskDetailUIModel _taskDetailUIModel;

    private TaskType _taskType;
    private ApplicationType _applicationType;
    private TextView _txtStatus, _txtTitle, _txtDescription, _txtDescriptionName, _txtTaskType;

    private View.OnClickListener
            _onMoreActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing while the offline message is showing or the dialog is already open, so
            // repeated taps cannot stack dialogs.
            if (NetworkMessageHelper.isShowOffline() || _moreTaskActionDialog.isShowing()) {
                return;
            }

            // The action options are missing before a task model is bound. In that case both
            // dialog buttons get false and stay hidden.
            TaskActionOption taskActionOption
                    = _taskDetailUIModel != null && _taskDetailUIModel.task != null
                    ? _taskDetailUIModel.task.taskActionOptions : null;

            _moreTaskActionDialog.showActionButton(
                    taskActionOption != null && taskActionOption.canCancel,
                    taskActionOption != null && taskActionOption.canBackToIncomplete
            );
            // Tells the dialog whether an upload is running, using false when there is no detail
            // view.
            _moreTaskActionDialog.showUploading(_taskDetailView != null && _taskDetailView.isUploading());
            _moreTaskActionDialog.show();
        }
    },
            _onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Status changes are refused during an upload, with a warning instead of the skip
            // dialog.
            if (_taskDetailView != null && _taskDetailView.isUploading()) {
                SnackBarMessage.show(getApplicationContext().getResources()
                        .getString(R.string.task_uploading_cannot_change_status), SnackBarMessage.MessageType.Warning);
            } else {
                if (NetworkMessageHelper.isShowOffline() || _taskCompleteDialog.isShowing()) {
                    return;
                }

                // Set before the dialog shows, because the accept listener sends whatever
                // _changedTaskStatus holds when it is pressed.
                _changedTaskStatus = TaskStatus.SKIPPED;
                _taskCompleteDialog.setTitleAndMessageDialog(getResources().getString(R.string.task_skip),
                        StringHelper.fromHtml(getResources().getString(R.string.task_skip_description)));
                _taskCompleteDialog.show();
            }
        }
    },
            _onCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The warning text depends on connectivity: the no-connection message when offline,
            // otherwise the cannot-change-while-uploading message.
            if (_taskDetailView != null && _taskDetailView.isUploading()) {
                SnackBarMessage.show(NetworkHelper.isOffline() ? getApplicationContext().getResources()
                        .getString(R.string.no_internet_connection) : getApplicationContext().getResources()
                        .getString(R.string.task_uploading_cannot_change_status), SnackBarMessage.MessageType.Warning);
                return;
            }

            if (NetworkMessageHelper.isShowOffline() || _taskCompleteDialog.isShowing()) {
                return;
            }

            // The completion dialog opens only when there is no detail view or its hasDocument()
            // returns true. Otherwise the tap does nothing.
            if (_taskDetailView == null || _taskDetailView.hasDocument()) {
                _changedTaskStatus = TaskStatus.COMPLETED;
                _taskCompleteDialog.setTitleAndMessageDialog(getResources().getString(R.string.task_complete),
                        StringHelper.fromHtml(getResources().getString(R.string.task_complete_description)));
                _taskCompleteDialog.show();
            }
        }
    },
            _onTakeActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the request details screen for this task with a null third argument and the
            // current application type.
            TaskRequestDetailActivity.startActivity(TaskDetailActivity.this,
                    _taskId, null, _applicationType);
        }
    };

    private View.OnLayoutChangeListener
            _onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(
                final View v,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom
        ) {
            // Counts lines beyond the line limit. For example, 5 laid-out lines with maxLines 3
            // gives 2, so Read more shows; 3 or fewer lines gives 0 or less and hides it.
            TextView textView = (TextView) v;
            final int ellipsisCount = textView.getLineCount() - textView.getMaxLines();

            // post runs the change on a later pass of the message queue, not inside the layout
            // callback that fired it.
            v.post(new Runnable() {
                @Override
                public void run() {
                    _txtReadMore.setVisibility(ellipsisCount > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    };

    private View.OnClickListener
            _onReadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Lifts the line limit. The next layout then gives a negative overflow count, so the
            // layout listener keeps Read more hidden as well.
            _txtDescriptionName.setMaxLines(Integer.MAX_VALUE);
            _txtReadMore.setVisibility(View.GONE);
        }
    },
            _onImagePeopleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only ImageViews are handled, because the image is passed on to the people detail
            // navigation.
            if (_taskDetailUIModel == null || v == null || !(v instanceof ImageView)) {
                return;
            }

            // Picks the person by the clicked view id. Any other id leaves people null and the
            // click is dropped below.
            People people = null;
            if (v.getId() == R.id.imgRelatedTo) {
                people = _taskDetailUIModel.relatedPeople;
            } else if (v.getId() == R.id.imgCreatedBy) {
                people = _taskDetailUIModel.createdPeople;
            } else if (v.getId() == R.id.imgEmployeeExecuted) {
                people = _taskDetailUIModel.updatedPeople;
            }

            // Ignored while the mandatory task screen is showing, or when the person is unknown or
            // inactive.
            if (MandatoryTaskActivity.isShowing || people == null || !people.isActive) {
                return;
            }

            ImageView imageView = (ImageView) v;
            PeopleHelper.navigateToPeopleDetail(people, imageView);
        }
    },
            _onTaskOnWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_dataView == null || _taskDetailUIModel == null || _taskDetailUIModel.task == null
                    || StringHelper.isEmpty(_taskDetailUIModel.task.externalUrl)) {
                return;
            }

            _completeTaskOnWeb(_taskDetailUIModel.task.externalUrl);
        }
    },
            _onImageAssigneeGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs a bound model with at least one resolved assignee, and is blocked while the
            // mandatory task screen is showing.
            if (MandatoryTaskActivity.isShowing || _taskDetailUIModel == null
                    || CollectionHelper.isEmpty(_taskDetailUIModel.assignedPeoples)) {
                return;
            }
            // A single assignee that is not a group opens that person's profile from the first
            // avatar, and only when they are active. Otherwise the full assignee id list opens in
            // TaskAssigneeListActivity.
            if (_taskDetailUIModel.task.assignees.size() == 1 && !_taskDetailUIModel.task.isAssignedToGroup) {
                People people = _taskDetailUIModel.assignedPeoples.get(0);
                if (people != null && people.isActive) {
                    PeopleHelper.navigateToPeopleDetail(people, _imgAssignEmployeeFirst);
                }
            } else if (_taskDetailUIModel.task != null && !CollectionHelper.isEmpty(_taskDetailUIModel.task.assignees)) {
                TaskAssigneeListActivity.startActivity(TaskDetailActivity.this,
                        CollectionHelper.toArray(String.class, _taskDetailUIModel.task.assignees));
            }
        }
    };

    //region On things happened
    private Action1<People> onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            // Called from mention spans in the plain-text description. Unknown and inactive people
            // are ignored.
            if (people == null || !people.isActive) {
                return;
            }

            PeopleDetailActivity.startActivity(TaskDetailActivity.this, people.getId(), null);
        }
    };
    //endregion

    public static void startActivity(Context context, String taskId, String taskStatus,
                                     ApplicationType applicationType, final String taskType) {

        // The enum is stored as its toString() text and read back in onCreateContentView with
        // ApplicationType.valueOf. That round trip only works if toString() returns the constant
        // name; null is stored as null.
        String mApplicationType = applicationType == null ? null : applicationType.toString();
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(TASK_APPLICATION_TYPE, mApplicationType);
        intent.putExtra(TASK_STATUS, taskStatus);
        intent.putExtra(TASK_TYPE, taskType);
        intent.putExtra(TASK_ID, taskId);
        context.startActivity(intent);
    }

    /**
     * Builds an intent with only the task id. The type, status and application type come from the
     * first bound model instead.
     */
    public static Intent getIntent(Context context, final String taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(TASK_ID, taskId);
        return intent;
    }

    @Override
    public int getBottomMargin() {
        // Reports the action bar height while it is visible so content can leave room for it, and
        // 0 when it is hidden or gone.
        return _actionGroupView.getVisibility() == View.VISIBLE
                ? _actionGroupView.getHeight() : 0;
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_detail_activity);

        // Reads the launch extras. They can be missing, as with getIntent, and the first _bindData
        // replaces them with the model's values.
        String taskType = getIntent().getStringExtra(TASK_TYPE);
        String applicationType = getIntent().getStringExtra(TASK_APPLICATION_TYPE);
        _taskType = TaskHelper.getTaskType(taskType);
        _taskId = getIntent().getStringExtra(TASK_ID);
        _taskStatus = TaskHelper.getTaskStatus(getIntent().getStringExtra(TASK_STATUS));
        // An empty or missing value becomes null. Any other text must match a constant name
        // exactly, or valueOf throws IllegalArgumentException.
        _applicationType = StringHelper.isEmpty(applicationType) ? null : ApplicationType.valueOf(applicationType);
        // Seeds the online state compared by the network-state subscriber.
        _isOnline = !NetworkMessageHelper.isOffline();
        // Resolves the colors once; _bindData reuses them on every bind.
        _viewOnWebColor = getResources().getColor(R.color.colorPrimary);
        _peopleActiveColor = getResources().getColor(R.color.text_primary_color);
        _peopleInactiveColor = getResources().getColor(R.color.text_second_color);
        _completeOnWebColor = getResources().getColor(R.color.complete_on_web_color);

        // The toolbar gets an empty title because the title is shown in _txtToolbarTitle instead.
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), "", true);

        _txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        _imgMore = (ImageView) findViewById(R.id.imgMoreAction);
        _imgMore.setOnClickListener(_onMoreActionClickListener);

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _txtAction = (TextView) findViewById(R.id.txtAction);
        _txtDueDate = (TextView) findViewById(R.id.txtDueDate);
        _txtTaskType = (TextView) findViewById(R.id.txtTaskType);
        _txtReadMore = (TextView) findViewById(R.id.txtReadMore);
        _txtComplete = (TextView) findViewById(R.id.txtComplete);
        _txtRelatedTo = (TextView) findViewById(R.id.txtRelatedTo);
        _txtActionSkip = (TextView) findViewById(R.id.txtActionSkip);
        _txtDescription = (TextView) findViewById(R.id.txtDescription);
        _txtRelatedName = (TextView) findViewById(R.id.txtRelatedName);
        _txtAssignedName = (TextView) findViewById(R.id.txtAssignedName);

        _txtCreatedByName = (TextView) findViewById(R.id.txtCreatedByName);
        _txtActionComplete = (TextView) findViewById(R.id.txtActionComplete);
        _txtDescriptionName = (TextView) findViewById(R.id.txtDescriptionName);
        _txtEmployeeExecuted = (TextView) findViewById(R.id.txtEmployeeExecuted);

        _txtHiddenStatusIndicator = (TextView) findViewById(R.id.txtHiddenStatusIndicator);
        _txtOverdueStatusIndicator = (TextView) findViewById(R.id.txtOverdueStatusIndicator);

        _txtReminder = (TextView) findViewById(R.id.txtReminder);
        _txtNotification = (TextView) findViewById(R.id.txtNotification);

        _txtReminderDes = (TextView) findViewById(R.id.txtReminderDes);
        _txtRequestStatus = (TextView) findViewById(R.id.txtRequestStatus);
        _txtNotificationDes = (TextView) findViewById(R.id.txtNotificationDes);

        _txtReminderDesEmpty = (TextView) findViewById(R.id.txtReminderDesEmpty);
        _txtNotificationDesEmpty = (TextView) findViewById(R.id.txtNotificationDesEmpty);
        _txtCompleteOnWeb = (TextView) findViewById(R.id.btnCompleteOnWebAction);

        _wvDescription = (WebView) findViewById(R.id.wvDescription);
        _reminderEmptyView = (ViewGroup) findViewById(R.id.reminderEmptyView);
        _notificationEmptyView = (ViewGroup) findViewById(R.id.notificationEmptyView);
        _imgAssigneeGroup = (ViewGroup) findViewById(R.id.imgAssigneeGroup);

        _loadingReminderView = (LoadingLayout) findViewById(R.id.loadingReminderView);
        _loadingCreatedEmployee = (LoadingLayout) findViewById(R.id.loadingCreatedEmployee);

        _loadingNotificationView = (LoadingLayout) findViewById(R.id.loadingNotificationView);
        _loadingUpdatedEmployeeView = (LoadingLayout) findViewById(R.id.loadingUpdatedEmployeeView);

        _imgStatus = (ImageView) findViewById(R.id.imgStatus);
        _imgTaskType = (ImageView) findViewById(R.id.imgTaskType);
        _imgRelatedTo = (ImageView) findViewById(R.id.imgRelatedTo);
        _imgCreatedBy = (ImageView) findViewById(R.id.imgCreatedBy);
        _imgEmployeeExecuted = (ImageView) findViewById(R.id.imgEmployeeExecuted);

        _imgAssignEmployeeFirst = (ImageView) findViewById(R.id.imgAssignEmployeeFirst);
        _imgAssignEmployeeThird = (ImageView) findViewById(R.id.imgAssignEmployeeThird);
        _imgAssignEmployeeSecond = (ImageView) findViewById(R.id.imgAssignEmployeeSecond);

        _actionGroupView = (ViewGroup) findViewById(R.id.actionGroupView);
        _statusDetailView = (ViewGroup) findViewById(R.id.statusDetailView);
        _documentContainer = (ViewGroup) findViewById(R.id.documentContainer);
        _videoContainer = (ViewGroup) findViewById(R.id.videoContainer);
        _taskOnWebActionView = (ViewGroup) findViewById(R.id.taskOnWebActionView);
        _relatedContainerView = (ViewGroup) findViewById(R.id.relatedContainerView);

        _notificationGroupView = (ViewGroup) findViewById(R.id.notificationGroupView);
        _reminderContainerView = (ViewGroup) findViewById(R.id.reminderContainerView);
        _skipCompleteActionView = (ViewGroup) findViewById(R.id.skipCompleteActionView);
        _notificationContainerView = (ViewGroup) findViewById(R.id.notificationContainerView);

        // Binds the title and detail view from intent values before any data arrives. If the
        // factory returns nothing here, _bindData tries again with the model's type.
        _bindToolbarTitle();
        _bindTaskContainers();

        _txtActionSkip.setOnClickListener(_onSkipClickListener);
        _txtReadMore.setOnClickListener(_onReadMoreClickListener);
        _txtComplete.setOnClickListener(_onCompleteClickListener);
        _txtAction.setOnClickListener(_onTakeActionClickListener);
        _txtActionComplete.setOnClickListener(_onCompleteClickListener);
        // Watches the description's layout so Read more appears only when the text overflows its
        // line limit.
        _txtDescriptionName.addOnLayoutChangeListener(_onLayoutChangeListener);
        // Makes the clickable mention spans added in _bindData react to taps.
        _txtDescriptionName.setMovementMethod(LinkMovementMethod.getInstance());

        _imgRelatedTo.setOnClickListener(_onImagePeopleClickListener);
        _imgCreatedBy.setOnClickListener(_onImagePeopleClickListener);
        _taskOnWebActionView.setOnClickListener(_onTaskOnWebClickListener);
        _imgEmployeeExecuted.setOnClickListener(_onImagePeopleClickListener);
        _imgAssigneeGroup.setOnClickListener(_onImageAssigneeGroupClickListener);

        // On accept, sends the status held in _changedTaskStatus, unless the offline message is
        // showing. The progress shown here is hidden in onActionExecuted, through either the
        // success or the error path.
        _taskCompleteDialog = new TaskCompleteDialog(this);
        _taskCompleteDialog.setAcceptClickListener(new Action0() {
            @Override
            public void call() {
                if (NetworkMessageHelper.isShowOffline()) {
                    return;
                }

                // The type description falls back to an empty string, and a null application type
                // also becomes an empty string for the action.
                String taskTypeStr = TaskHelper.getTaskTypeDescription(_taskType, "");
                String applicationTypeStr = _applicationType == null ? "" : _applicationType.getDescription();
                ChangeTaskStatusAction changeTaskStatusAction = new ChangeTaskStatusAction(
                        _taskId, taskTypeStr, applicationTypeStr, _changedTaskStatus
                );

                _dataView.startExternalAction(changeTaskStatusAction);
                UIHelper.showProgress(TaskDetailActivity.this, "", "Requesting....");
            }
        });

        _returnTaskListDialog = new InformationDialog(this);
        // Closes the screen after dismissing, as the exit from a VIEW_TASK sync error.
        _returnTaskListDialog.setOnActionClickListener(new Action0() {
            @Override
            public void call() {
                _returnTaskListDialog.dismiss();
                TaskDetailActivity.this.finish();
            }
        });

        _confirmationDialog = new ConfirmationDialog(this);
        _confirmationDialog.setOnActionNoClickListener(new Action0() {
            @Override
            public void call() {
                _confirmationDialog.dismiss();
            }
        });
        // Cancels any running upload for the bound task, then closes the screen.
        _confirmationDialog.setOnActionYesClickListener(new Action0() {
            @Override
            public void call() {
                _confirmationDialog.dismiss();
                if (_taskDetailView != null) {
                    _taskDetailView.cancelUploading(_taskDetailUIModel.task);
                }
                TaskDetailActivity.this.finish();
            }
        });

        _moreTaskActionDialog = new MoreTaskActionDialog(this);
        // Cancels any running upload before sending the change. true becomes CANCELED and false
        // becomes CURRENT, which moves the task back to incomplete.
        _moreTaskActionDialog.setActionClickListener(new Action1<Boolean>() {
            @Override
            public void call(Boolean isCancel) {
                if (NetworkMessageHelper.isShowOffline()) {
                    return;
                }

                if (_taskDetailView != null) {
                    _taskDetailView.cancelUploading(_taskDetailUIModel.task);
                }

                String taskTypeStr = TaskHelper.getTaskTypeDescription(_taskType, "");
                String applicationTypeStr = _applicationType == null ? "" : _applicationType.getDescription();

                _dataView.startExternalAction(new ChangeTaskStatusAction(_taskId, taskTypeStr,
                        applicationTypeStr, isCancel ? CANCELED : CURRENT));

                UIHelper.showProgress(TaskDetailActivity.this, "", "Requesting....");
            }
        });

        _dataView = new DataView<TaskDetailUIModel>() {
            // One TaskUISource per DataView supplies the model stream for _taskId.
            private final TaskUISource _source = new TaskUISource();

            @Override
            protected ActionBase onSyncData() {
                // Updates the offline message before returning the sync action for this task. The
                // message is null once a loaded model is bound, and the no-connection text before
                // that.
                setErrorNetworkMessage();
                return new SyncTaskDetailAction(_taskId);
            }

            @Override
            protected Observable<TaskDetailUIModel> createDataSource() {
                // Stream of detail models for this task; each emission reaches onDataChanging and
                // then _bindData.
                return _source.getTaskById(_taskId, false);
            }

            @Override
            protected void onDataChanging(TaskDetailUIModel data) {
                _bindData(data);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                // Results for other task ids are ignored. A VIEW_TASK sync error shows the return
                // dialog unless it is already showing. A NOT_FOUND error shows the deleted-task
                // dialog. Any other error type does nothing here.
                if (action instanceof SyncTaskDetailAction) {
                    SyncTaskDetailAction syncAction = (SyncTaskDetailAction) action;
                    if (!StringHelper.equals(_taskId, syncAction.getTaskId())) {
                        return;
                    }

                    if (!_returnTaskListDialog.isShowing()
                            && syncAction.getErrorType() == SyncTaskErrorType.VIEW_TASK) {
                        _returnTaskListDialog.show();
                    } else if (syncAction.getErrorType() == SyncTaskErrorType.NOT_FOUND) {
                        _showNotFoundTask();
                    }
                } else if (action instanceof ChangeTaskStatusAction) {
                    ChangeTaskStatusAction changeAction = (ChangeTaskStatusAction) action;
                    if (!StringHelper.equals(_taskId, changeAction.getTaskId())) {
                        return;
                    }

                    // On success, hides the progress and names the new status in a snackbar.
                    // _handleErrorChangeTaskStatus hides the progress on failure.
                    if (!changeAction.hasError()) {
                        UIHelper.hideProgress();
                        SnackBarMessage.show(_getTaskChangedStatusString(changeAction.getTaskStatus()),
                                SnackBarMessage.MessageType.Notification);
                    } else {
                        _handleErrorChangeTaskStatus(changeAction);
                    }
                }
            }
        };

        // Logs one task-view analytics event per creation, with empty strings for a missing type
        // or application.
        String applicationTypeStr = _applicationType == null ? "" : _applicationType.getDescription();
        new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.viewTaskDetail(TaskHelper.getTaskTypeDescription(_taskType, ""),
                applicationTypeStr)).start();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Clears the offline message set by setErrorNetworkMessage, so it does not carry over to
        // other screens.
        lifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                NetworkMessageHelper.externalMessage = null;
            }
        });

        // Stops the web request subscription started by _completeTaskOnWeb when the screen is
        // destroyed.
        lifeCycle.addOnDestroy(new Action0() {
            @Override
            public void call() {
                if (_subTaskRequest != null) {
                    _subTaskRequest.unsubscribe();
                }
            }
        });

        lifeCycle.addOnActivityResult(
                new Action3<Integer, Integer, Intent>() {
                    @Override
                    public void call(Integer requestCode, Integer resultCode, Intent data) {
                        // Only successful results are handled. The temporary URI is cleared below
                        // in every case, so a later result cannot reuse it.
                        if (resultCode == RESULT_OK) {
                            if (requestCode == TaskDocumentView.READ_REQUEST_PICTURE_CODE) {
                                // This request uploads from the URI the detail view stored before
                                // launching. The returned intent is not read.
                                Uri tempUri = _taskDetailView != null ? _taskDetailView.getTempUri() : null;
                                if (tempUri != null) {
                                    // Uploads with the current status and type, then disables both
                                    // complete buttons. The document-result subscriber turns them
                                    // back on.
                                    _taskDetailView.startUpload(tempUri, _taskStatus, _taskType);
                                    _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, false);
                                }
                            } else if (requestCode == TaskDocumentView.READ_REQUEST_CODE) {
                                // This request uploads the URI returned in the result intent.
                                if (data != null) {
                                    // The file picker result carries the chosen URI. A null intent
                                    // starts no upload.
                                    Uri fileUri = data.getData();
                                    if (_taskDetailView != null) {
                                        _taskDetailView.startUpload(fileUri, _taskStatus, _taskType);
                                        _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, false);
                                    }
                                }
                            } else if (requestCode == TaskFileViewerActivity.OPEN_FILE_VIEWER_CODE) {
                                // The file viewer's result closes this screen.
                                finish();
                            }
                        }
                        // Runs for every request code and result, including cancellations.
                        if (_taskDetailView != null) {
                            _taskDetailView.setTempUri(null);
                        }
                    }
                }
        );
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView comes first; the other entries listen to store streams that concern the detail
        // view.
        return new SubscriptionInfo[]{
                _dataView,
                //region Task store
                new SubscriptionInfo<DocumentResult>() {
                    @Override
                    protected Observable<DocumentResult> createDataSource() {
                        TaskStore store = StoreFactory.get(TaskStore.class);
                        return store.obsDocumentSource;
                    }

                    @Override
                    protected void onDataChanging(DocumentResult data) {
                        // Document results are dropped when no type-specific view exists.
                        if (_taskDetailView == null) {
                            return;
                        }

                        //Force sync data with server when has error
                        if (data.isUploadComplete && data.responseCode == 403) {
                            // Only a 403 on a finished upload starts a resync. Other codes just
                            // rebind the document below.
                            SyncTaskDetailAction syncTaskDetailAction = new SyncTaskDetailAction(_taskId);
                            syncTaskDetailAction.start();
                        }

                        // Rebinds the document from the result's task and turns the complete
                        // buttons back on after the upload stops.
                        _taskDetailView.bindDocument(data.task, data.isUploadComplete, true);
                        _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, true);
                    }
                },
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        TaskStore store = StoreFactory.get(TaskStore.class);
                        return store.obsUploadProgress;
                    }

                    @Override
                    protected void onDataChanging(Integer data) {
                        if (_taskDetailView == null) {
                            return;
                        }
                        // Forwards each upload progress value to the detail view.
                        _taskDetailView.uploadChanging(data);
                    }
                },
                new SubscriptionInfo<ArticleDetails>() {
                    @Override
                    protected Observable<ArticleDetails> createDataSource() {
                        ArticleStore store = StoreFactory.get(ArticleStore.class);
                        return store.articles;
                    }

                    @Override
                    protected void onDataChanging(ArticleDetails data) {
                        if (_taskDetailView == null) {
                            return;
                        }
                        // Pairs the article details with the task from the last bound model to
                        // draw the video.
                        _taskDetailView.bindVideo(_taskDetailUIModel.task, data);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        NotificationStore store = StoreFactory.get(NotificationStore.class);
                        return store.networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        // Every online emission starts a resync, even when the screen was already
                        // online.
                        if (data) {
                            SyncTaskDetailAction syncTaskDetailAction = new SyncTaskDetailAction(_taskId);
                            syncTaskDetailAction.start();
                        }

                        // Worked cases: online→online syncs and returns; offline→online syncs,
                        // stores true and restarts the upload with true; any offline emission
                        // skips the sync, stores false and calls restartUpload with false, even
                        // when already offline.
                        if (data == _isOnline && data) {
                            return;
                        }

                        _isOnline = data;
                        // The upload restart needs both a detail view and a bound model.
                        if (_taskDetailView != null && _taskDetailUIModel != null) {
                            _taskDetailView.restartUpload(_taskDetailUIModel.task, data, _taskStatus);
                        }
                    }
                }
                //endregion

        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home during an upload asks for confirmation instead of closing. Either way the
            // result of the super call is returned.
            if (_taskDetailView != null && _taskDetailView.isUploading()) {
                if (_confirmationDialog != null) {
                    DialogData dialogData = new DialogData(getApplicationContext(), DialogType.GoBack);
                    _confirmationDialog.bindData(dialogData);
                    _confirmationDialog.show();
                }
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back during an upload shows the same confirmation; otherwise normal back handling runs.
        if (_taskDetailView != null && _taskDetailView.isUploading() && _confirmationDialog != null) {
            DialogData dialogData = new DialogData(getApplicationContext(), DialogType.GoBack);
            _confirmationDialog.bindData(dialogData);
            _confirmationDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void setErrorNetworkMessage() {
        // null once a loaded model is bound, so no extra offline text shows; before that the
        // message says some data is missing.
        NetworkMessageHelper.externalMessage = _taskDetailUIModel != null && _taskDetailUIModel.isLoaded
                ? null : "No internet connection.\nSome data could not be retrieved.";
    }

    private void _bindData(final TaskDetailUIModel taskDetailUIModel) {
        // Emissions without a model or task are skipped, which keeps the previous binding on
        // screen.
        if (taskDetailUIModel == null || taskDetailUIModel.task == null) {
            return;
        }

        Task task = taskDetailUIModel.task;
        _taskDetailUIModel = taskDetailUIModel;

        // The model's values replace the intent values, and the toolbar title, action analytics
        // and later binds all read these fields.
        _applicationType = task.applicationType;
        _taskType = TaskHelper.getTaskType(task.type);
        _taskStatus = TaskHelper.getTaskStatus(task.status);

        //region Bind data
        _bindToolbarTitle();
        // Does nothing after the first successful creation. Otherwise it retries with the type
        // just read from the model.
        _bindTaskContainers();
        setErrorNetworkMessage();
        //endregion

        //region Get condition
        boolean isShowStatusDetail = _isShowStatusDetail(_taskStatus),
                hasTaskOnWeb = !StringHelper.isEmpty(_taskDetailUIModel.task.externalUrl),
                isSameAssignAndRelatedEmployee = _isSameAssignAndRelatedEmployee(taskDetailUIModel),
                hasActionOption = task.taskActionOptions != null,
                hasApprovalStatus = task.approvalStatus != null,
                hasStatusPending = task.approvalStatus == TimeOffStatusType.Pending,
                showSkipComplete = !hasApprovalStatus && hasActionOption && task.taskActionOptions.canComplete && task.taskActionOptions.canSkip,
                showActionOption = hasApprovalStatus || hasActionOption && (task.taskActionOptions.canComplete || task.taskActionOptions.canSkip),
                showComplete = !hasApprovalStatus && hasActionOption && (task.taskActionOptions.canComplete || (_taskType == APPROVAL && task.taskActionOptions.approvalTaskOptions.canApprove)),
                showMore = !hasApprovalStatus && hasActionOption && (task.taskActionOptions.canCancel || task.taskActionOptions.canBackToIncomplete);
        //endregion

        //region Show and hide views
        _txtRequestStatus.setVisibility(hasApprovalStatus ? VISIBLE : GONE);

        // Status detail, meaning who changed the task and when, is hidden for NONE, PENDING,
        // CURRENT and IN_REVIEW.
        _statusDetailView.setVisibility(isShowStatusDetail ? VISIBLE : GONE);
        _imgMore.setVisibility(showMore ? VISIBLE : GONE);

        // The related row is hidden when the related person is the single, non-group assignee.
        _relatedContainerView.setVisibility(isSameAssignAndRelatedEmployee ? GONE : VISIBLE);
        _txtRelatedTo.setVisibility(isSameAssignAndRelatedEmployee ? GONE : VISIBLE);
        _txtDescription.setVisibility(StringHelper.isEmpty(task.description) ? GONE : VISIBLE);
        _txtDescriptionName.setVisibility(StringHelper.isEmpty(task.description) ? GONE : VISIBLE);

        // The request action link appears only for tasks with an approval status.
        _txtAction.setVisibility(hasApprovalStatus ? VISIBLE : GONE);

        _taskOnWebActionView.setVisibility(hasTaskOnWeb ? VISIBLE : GONE);
        // The bottom bar shows when any action or the web button applies, and getBottomMargin
        // reports its height.
        _actionGroupView.setVisibility(showActionOption || showComplete || hasTaskOnWeb ? VISIBLE : GONE);

        // A task with an external URL shows only the web action. The skip/complete row and the
        // single Complete button both give way to it, and the single button also gives way to the
        // row.
        _skipCompleteActionView.setVisibility(!hasTaskOnWeb && showSkipComplete ? VISIBLE : GONE);
        _txtComplete.setVisibility(showComplete && !showSkipComplete && !hasTaskOnWeb ? VISIBLE : GONE);
        //endregion

        //region Loading
        if (taskDetailUIModel.isLoaded) {
            if (isShowStatusDetail) {
                //Loading stop
                _loadingUpdatedEmployeeView.finishAnimation();
                _txtEmployeeExecuted.setBackground(null);
            }

            //Loading stop
            _loadingCreatedEmployee.finishAnimation();
            _txtCreatedByName.setBackground(null);

        } else {
            if (isShowStatusDetail) _loadingUpdatedEmployeeView.startAnimation();
            //Loading start
            _loadingCreatedEmployee.startAnimation();
        }
        //endregion

        //region Set text
        _txtTitle.setText(task.title);
        _txtAssignedName.setText(task.assignedTo);
        _txtStatus.setText(TimeOffHelper.getTimeOffStatus(task.approvalStatus));
        // Pending approvals offer Take Action; any other approval status links to the request
        // details.
        _txtAction.setText(hasStatusPending ? "Take Action" : "Go to Request Details");
        _txtTaskType.setText(TaskHelper.getTaskTypeDescription(_taskType, task.type));
        _txtRequestStatus.setText(TimeOffHelper.getTimeOffStatus(task.approvalStatus));
        _txtCompleteOnWeb.setText(TaskHelper.buildCompleteOnWebActionName(_taskStatus));
        _imgTaskType.setImageDrawable(getResources().getDrawable(TaskHelper.getTaskIconByType(_taskType)));
        // Dates arrive in UTC and are converted to local time before formatting.
        _txtDueDate.setText(TaskHelper.getDateString(utcToLocal(task.dueDate)));
        _txtRequestStatus.setBackgroundColor(getResources().getColor(TimeOffHelper.getTimeOffStatusColor(task.approvalStatus)));

        // An HTML description renders in the WebView and hides the text view and Read more. Plain
        // text gets mention spans whose taps go to onEmployeeClicked.
        if (task.isDescriptionInHtml) {
            _txtReadMore.setVisibility(View.GONE);
            _wvDescription.setVisibility(VISIBLE);
            _txtDescriptionName.setVisibility(GONE);

            String htmlTemplate = UIHelper.getArticleTemplate(null, task.description, null);
            WebRequestHelper.loadDataToWebView(_wvDescription, htmlTemplate);
        } else {
            _txtDescriptionName.setText(task.description);
            SocialItemUIHelper.createMentionSpan(_txtDescriptionName, taskDetailUIModel.peopleMap, onEmployeeClicked);
        }

        // The indicator says DUE SOON when due soon and PAST DUE otherwise. It is hidden below
        // unless one of the two flags is set.
        _txtOverdueStatusIndicator.setText(taskDetailUIModel.isDueSoon ? "DUE SOON" : "PAST DUE");
        // Resolved people show their short name. Otherwise the raw name text stored on the task is
        // used.
        _txtRelatedName.setText(taskDetailUIModel.relatedPeople == null ? task.relatedTo : taskDetailUIModel.relatedPeople.getShortName());
        _txtEmployeeExecuted.setText(taskDetailUIModel.updatedPeople == null ? task.updatedByUserFullName : taskDetailUIModel.updatedPeople.getShortName());
        // In status-detail states the text reads "<description> on <updated date>"; in other
        // states it is the description alone.
        _txtStatus.setText(!isShowStatusDetail ? taskDetailUIModel.taskStatusDescription : String.format("%s on %s", taskDetailUIModel.taskStatusDescription, TaskHelper.getDateString(utcToLocal(task.updatedOn))));
        // The creator's name falls back to the task's stored name, and a null name becomes empty,
        // giving " on <date>".
        _txtCreatedByName.setText(_getTaskDateString(taskDetailUIModel.createdPeople == null ? task.createdByUserFullName : taskDetailUIModel.createdPeople.getShortName(), utcToLocal(task.createdOn)));

        _txtHiddenStatusIndicator.setVisibility(!taskDetailUIModel.isHidden ? GONE : VISIBLE);
        _txtOverdueStatusIndicator.setVisibility(!taskDetailUIModel.isPastDue && !taskDetailUIModel.isDueSoon ? GONE : VISIBLE);
        _txtOverdueStatusIndicator.setBackgroundResource(taskDetailUIModel.isDueSoon ? R.drawable.due_soon_round_bg : R.drawable.overdue_round_bg);
        //endregion

        //region Set color
        _txtAssignedName.setTextColor(_peopleActiveColor);
        // CURRENT tasks use the complete-on-web color; every other status uses the view-on-web
        // color.
        _taskOnWebActionView.setBackgroundColor(_taskStatus == CURRENT ? _completeOnWebColor : _viewOnWebColor);
        // Names turn to the inactive color only for a resolved person who is not an active user.
        // Unresolved names stay active-colored.
        _txtRelatedName.setTextColor(taskDetailUIModel.relatedPeople != null && !taskDetailUIModel.relatedPeople.isActiveUser() ? _peopleInactiveColor : _peopleActiveColor);
        _txtCreatedByName.setTextColor(taskDetailUIModel.createdPeople != null && !taskDetailUIModel.createdPeople.isActiveUser() ? _peopleInactiveColor : _peopleActiveColor);
        _txtEmployeeExecuted.setTextColor(taskDetailUIModel.updatedPeople != null && !taskDetailUIModel.updatedPeople.isActiveUser() ? _peopleInactiveColor : _peopleActiveColor);
        //endregion

        if (taskDetailUIModel.assignedPeoples != null
                && taskDetailUIModel.assignedPeoples.size() == 1
                && !taskDetailUIModel.task.isAssignedToGroup) {
            //When single assignee
            People assignedPerson = taskDetailUIModel.assignedPeoples.get(0);
            _txtAssignedName.setText(assignedPerson.getShortName());
            _txtAssignedName.setTextColor(assignedPerson.isActiveUser() ? _peopleActiveColor : _peopleInactiveColor);
        }

        // Loads up to three assignee avatars and the related, creator and updater images. Missing
        // people get the placeholder only once loaded.
        _loadAssignPeopleImage(taskDetailUIModel.assignedPeoples, taskDetailUIModel.isLoaded);
        _loadPeopleImageByResourceId(_imgRelatedTo, taskDetailUIModel.relatedPeople, taskDetailUIModel.isLoaded);
        _loadPeopleImageByResourceId(_imgCreatedBy, taskDetailUIModel.createdPeople, taskDetailUIModel.isLoaded);
        _loadPeopleImageByResourceId(_imgEmployeeExecuted, taskDetailUIModel.updatedPeople, taskDetailUIModel.isLoaded);

        _imgStatus.setImageResource(TaskHelper.getStatusResourceId(_taskStatus));

        // Rebuilds the reminder and notification sections for this task.
        _bindNotificationGroupView(task, taskDetailUIModel.isLoaded);

        _setTaskContainerVisibility(task, _taskType, _taskStatus, taskDetailUIModel.isLoaded);

        // The detail view gets the task and the document, then the complete buttons are turned on.
        if (_taskDetailView != null) {
            _taskDetailView.bindData(task, taskDetailUIModel.isLoaded);
            _taskDetailView.bindDocument(task, false, taskDetailUIModel.isLoaded);
            _taskDetailView.setEnableTxtComplete(_txtComplete, _txtActionComplete, true);
        }
    }

    private void _bindToolbarTitle() {
        // The title depends only on the application type, which may still be null before the first
        // bind.
        _txtToolbarTitle.setText(TaskHelper.getTaskTitle(this, _applicationType));
    }

    /**
     * Creates the type-specific view at most once. If the factory returns null, the flag stays
     * false and a later call tries again.
     */
    private void _bindTaskContainers() {
        if (_hasTaskInfo) {
            return;
        }

        _taskDetailView = TaskViewFactory.getDetailView(this, _taskType, _taskId, _taskStatus);
        if (_taskDetailView == null) {
            return;
        }

        _hasTaskInfo = true;
        // VIDEO tasks put the view in the video container; all other types use the document
        // container.
        if (_taskType == VIDEO) {
            _videoContainer.addView(_taskDetailView);
        } else {
            _documentContainer.addView(_taskDetailView);
        }
    }

    private void _setTaskContainerVisibility(Task task, TaskType taskType, TaskStatus status, boolean isLoaded) {
        // The video container shows while a VIDEO task is still loading, or whenever the task has
        // a video URL.
        int visiblity = (!isLoaded && taskType == VIDEO) || !StringHelper.isEmpty(task.videoUrl) ? VISIBLE : GONE;
        _videoContainer.setVisibility(visiblity);

        // The document container shows while a DOCUMENT_REQUEST or PLAIN task loads, when
        // documents exist, or for a completable CURRENT document request. Example: a loaded PLAIN
        // task with no documents is hidden.
        boolean isDocType = taskType == DOCUMENT_REQUEST || taskType == PLAIN,
                isComplete = task.taskActionOptions != null && task.taskActionOptions.canComplete;
        visiblity = !isLoaded && isDocType || !CollectionHelper.isEmpty(task.documents) || (taskType == DOCUMENT_REQUEST && status == CURRENT && isComplete)
                ? VISIBLE : GONE;

        _documentContainer.setVisibility(visiblity);
    }

    private void _bindNotificationGroupView(Task task, boolean isLoaded) {
        boolean hasReminders = !CollectionHelper.isEmpty(task.reminders),
                hasNotifications = !CollectionHelper.isEmpty(task.notifications);

        // Once loaded, the section stops animating, sets the header texts and hides both empty
        // views; while loading, only the animations start.
        if (isLoaded) {
            _loadingReminderView.finishAnimation();
            _loadingNotificationView.finishAnimation();

            _txtNotificationDes.setBackground(null);
            _txtNotificationDes.setText(R.string.task_email_notification);
            _txtNotificationDesEmpty.setVisibility(View.GONE);
            _notificationEmptyView.setVisibility(View.GONE);

            _txtReminderDes.setBackground(null);
            _txtReminderDes.setText(R.string.task_email_reminder);
            _txtReminderDesEmpty.setVisibility(View.GONE);
            _reminderEmptyView.setVisibility(View.GONE);

        } else {
            _loadingReminderView.startAnimation();
            _loadingNotificationView.startAnimation();
        }

        // Both lists are rebuilt on every bind, each item labeled with its header string.
        _bindNotificationView(task.reminders, _reminderContainerView, getResources().getString(R.string.task_after_due_date));
        _bindNotificationView(task.notifications, _notificationContainerView, getResources().getString(R.string.task_before_due_date));

        // The reminder header gets a 16dp top margin only when notifications are shown too;
        // otherwise it gets 0. This runs only for loaded tasks with reminders.
        if (isLoaded && hasReminders) {
            ViewGroup.LayoutParams lpTxtReminder = _txtReminder.getLayoutParams();
            if (lpTxtReminder instanceof ViewGroup.MarginLayoutParams) {
                int margin = hasNotifications ? UIHelper.convertDpToPx(getResources(), 16) : 0;
                ViewGroup.MarginLayoutParams vgMarginParams = (ViewGroup.MarginLayoutParams) lpTxtReminder;
                vgMarginParams.setMargins(0, margin, 0, 0);
            }
        }

        // While loading, headers and placeholders stay visible. Once loaded, each is hidden when
        // its list is empty.
        _txtReminder.setVisibility(isLoaded && !hasReminders ? GONE : VISIBLE);
        _txtNotification.setVisibility(isLoaded && !hasNotifications ? GONE : VISIBLE);

        _loadingReminderView.setVisibility(isLoaded && !hasReminders ? GONE : VISIBLE);
        _loadingNotificationView.setVisibility(isLoaded && !hasNotifications ? GONE : VISIBLE);

        // The whole group hides only for a loaded task with neither reminders nor notifications.
        _notificationGroupView.setVisibility(!isLoaded || hasReminders || hasNotifications ? VISIBLE : GONE);
    }

    private void _bindNotificationView(List<TaskNotification> list, ViewGroup viewGroup, String titleHeader) {
        // Clears old rows first, so a null or empty list leaves the container empty.
        viewGroup.removeAllViews();
        if (CollectionHelper.isEmpty(list)) return;

        for (TaskNotification each : list) {
            // Adds one row per entry, in list order.
            TaskDetailNotificationView detailNotificationView = new TaskDetailNotificationView(this);
            viewGroup.addView(detailNotificationView);
            detailNotificationView.bindData(each, titleHeader);
        }
    }

    private boolean _isShowStatusDetail(TaskStatus taskStatus) {
        // true for every status except the four listed, including null.
        return !(taskStatus == TaskStatus.NONE || taskStatus == TaskStatus.PENDING
                || taskStatus == TaskStatus.CURRENT || taskStatus == TaskStatus.IN_REVIEW);
    }

    private boolean _isSameAssignAndRelatedEmployee(TaskDetailUIModel taskDetailUIModel) {
        // Needs a resolved related person equal to the only assignee, on a task not assigned to a
        // group.
        return taskDetailUIModel.relatedPeople != null
                && !CollectionHelper.isEmpty(taskDetailUIModel.assignedPeoples)
                && taskDetailUIModel.assignedPeoples.size() == 1
                && taskDetailUIModel.relatedPeople.equals(taskDetailUIModel.assignedPeoples.get(0))
                && !taskDetailUIModel.task.isAssignedToGroup;
    }

    private String _getTaskDateString(String userName, Date date) {
        // A null user name becomes empty text before the date.
        return String.format("%s on %s", userName == null ? "" : userName, getDateString(date));
    }

    private String _getTaskChangedStatusString(TaskStatus taskStatus) {
        // COMPLETED, SKIPPED and CANCELED get their own messages; every other status, including
        // CURRENT, gets the generic status-changed text.
        if (taskStatus == TaskStatus.COMPLETED) {
            return getResources().getString(R.string.task_have_completed);
        }

        return taskStatus == TaskStatus.SKIPPED ? getResources().getString(R.string.task_have_skipped)
                : taskStatus == TaskStatus.CANCELED
                ? getResources().getString(R.string.task_have_canceled)
                : getResources().getString(R.string.task_status_changed);
    }

    private void _loadAssignPeopleImage(List<People> assignedPeoples, boolean isLoaded) {
        // A null list counts as zero. Only the first three assignees get avatars; the second and
        // third slots hide when there are fewer people.
        int userSize = assignedPeoples != null ? assignedPeoples.size() : 0;
        _imgAssignEmployeeThird.setVisibility(userSize > 2 ? VISIBLE : GONE);
        _imgAssignEmployeeSecond.setVisibility(userSize > 1 ? VISIBLE : GONE);

        // An empty slot gets null, so it shows the placeholder once loaded and is left unchanged
        // while loading.
        _loadPeopleImageByResourceId(_imgAssignEmployeeFirst, userSize > 0 ? assignedPeoples.get(0) : null, isLoaded);
        _loadPeopleImageByResourceId(_imgAssignEmployeeThird, userSize > 2 ? assignedPeoples.get(2) : null, isLoaded);
        _loadPeopleImageByResourceId(_imgAssignEmployeeSecond, userSize > 1 ? assignedPeoples.get(1) : null, isLoaded);
    }

    private void _loadPeopleImageByResourceId(ImageView imageView, People people, boolean isLoaded) {
        if (imageView == null) {
            return;
        }

        // A resolved person loads their image from the URL; a null person gets the placeholder
        // only when loaded.
        if (people != null) {
            UIHelper.setPeopleImageView(imageView, PeopleHelper.getPeopleImageResourceUrl(people));
        } else if (isLoaded) {
            imageView.setImageResource(R.drawable.profile_place_holder);
        }
    }

    private void _handleErrorChangeTaskStatus(ChangeTaskStatusAction action) {
        // Hides the progress before choosing a response, so every error path clears it.
        String redirectUrl = action.getRedirectUrl();
        UIHelper.hideProgress();

        // The order matters: a complete-on-web error with a redirect URL offers the web dialog,
        // then a missing task shows the deleted dialog, and anything else shows a generic error.
        if (action.isCompleteOnWeb() && !StringHelper.isEmpty(redirectUrl)) {
            _showCompleteOnWebDialog(redirectUrl);
        } else if (action.taskNotExist()) {
            _showNotFoundTask();
        } else {
            // Without permission, a resync also runs to refresh the task and its allowed actions.
            if (!action.hasPermission()) {
                SyncTaskDetailAction syncDetailAction = new SyncTaskDetailAction(_taskId);
                syncDetailAction.start();
            }
            SnackBarMessage.show(getResources().getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error);
        }
    }

    private void logCompleteTask() {
        // Logs a completion analytics event with empty strings for a missing type or application.
        String taskTypeStr = TaskHelper.getTaskTypeDescription(_taskType, "");
        String appNameStr = _applicationType != null ? _applicationType.getDescription() : "";
        new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.completeTask(taskTypeStr, appNameStr)).start();
    }

    private void _showCompleteOnWebDialog(final String url) {
        // Asks the user to finish the task on the web; accepting opens the redirect URL.
        ConfirmActionDialog dialog = new ConfirmActionDialog(this);

        dialog.setTitleVisibility(false);

        dialog.setCancelText(getResources().getString(R.string.back));
        dialog.setAcceptText(getResources().getString(R.string.action_go_to_web_text));

        dialog.setDescription(getResources().getString(R.string.action_cannot_complete_message));
        dialog.setAcceptClickListener(new Action0() {
            @Override
            public void call() {
                _completeTaskOnWeb(url);
            }
        });
        dialog.show();
    }

    private void _completeTaskOnWeb(final String url) {
        // Logs completion before opening the web page, so it is counted once per open.
        logCompleteTask();
        // Keeps the request subscription so onDestroy can unsubscribe it.
        _subTaskRequest = WebRequestHelper.openWebRequestActivity(this,
                _taskId, true, obsCookieRequest(url));
    }

    private void _showNotFoundTask() {
        // A single-button dialog that cannot be dismissed by touching outside or pressing back.
        // Any result closes the screen.
        ConfirmDialog dialog = new ConfirmDialog(this, R.drawable.attention_small,
                getString(R.string.task_has_been_deleted), "Return to Task List").hideSubBtn();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                TaskDetailActivity.this.finish();
            }
        });
    }
}
