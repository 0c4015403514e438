/*
 * Blocking screen that lists the user's mandatory tasks and keeps them there until they are all
 * finished. A paging data view shows the mandatory task stream with status descriptions, and a
 * second subscription fills the greeting from the user's profile. On each data change the screen
 * checks whether every task is completed, skipped or canceled. If so, it asks the server whether
 * completion was already viewed, then either shows a congratulations dialog or records completion
 * and leaves. A static flag stops a second copy from being opened until logout or completion
 * clears it.
 */
package drataren.workmates.task.taskList.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.setting.store.actions.UpdateMandatoryAction;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.ActivityHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.action.SyncMandatoryTaskAction;
import drataren.workmates.task.taskList.action.SyncTaskStatusAction;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class MandatoryTaskActivity extends ActivityBase {
    /**
     * Static guard shared by `startActivity`, logout and `_processMandatoryViewed`; while true,
     * further start requests are ignored.
     */
    public static boolean isShowing;
    private PagingDataView<TaskUIModel> _dataView;
    private ViewGroup _emptyContentView;
    private LoadingLayout _placeHolderView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private TextView _txtDisplayName;
    private TextView _txtLogout, _txtEmptyText;
    /**
     * Set while the congratulations dialog is pending or shown, and cleared on dialog error or a
     * failed result so it can be shown again later.
     */
    private boolean _hasCongrats = false;
    /**
     * Set while the server check is in flight, so repeated data changes do not start overlapping
     * checks.
     */
    private boolean _checkingComplete = false;
    private TextView _txtName, _txtMessage;
    /**
     * True when opened right after first login. On completion it decides between opening the home
     * screen and just finishing.
     */
    private boolean _isFirst;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.mandatory_task_activity);
        // Defaults to false when the extra is missing, so the screen finishes on completion
        // instead of starting the home screen.
        _isFirst = getIntent().getBooleanExtra("$isFirst", false);

        //Map controls
        _txtLogout = findViewById(R.id.txtLogOut);
        _txtEmptyText = findViewById(R.id.txtEmptyText);
        _txtDisplayName = findViewById(R.id.txtDisplayName);
        _placeHolderView = findViewById(R.id.placeHolderView);
        _emptyContentView = findViewById(R.id.emptyContentView);
        _swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        //Create adapter
        TaskListAdapter adapter = new TaskListAdapter(true) {
            @Override
            protected TaskItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                return new TaskItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false));
            }

            @Override
            protected int onSort(TaskUIModel lhs, TaskUIModel rhs) {
                // The adapter is built with `true` and orders items with the mandatory task rule,
                // not the general task sort.
                return TaskHelper.sortMandatoryTask(lhs, rhs);
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        //Attach event to dataview
        _dataView = new PagingDataView<TaskUIModel>(recyclerView, adapter) {
            private TaskStore _taskStore = StoreFactory.get(TaskStore.class);

            @Override
            protected ActionBase onNextAction() {
                // Returning null means there is no next page to load; the mandatory list is loaded
                // as a whole.
                return null;
            }

            @Override
            protected ActionBase onPreviousAction() {
                // Refreshing starts a status sync alongside the mandatory task sync, so the status
                // descriptions mapped below stay current.
                new SyncTaskStatusAction().start();
                return new SyncMandatoryTaskAction();
            }

            @Override
            protected ActionBase onSyncData() {
                new SyncTaskStatusAction().start();
                return new SyncMandatoryTaskAction();
            }

            @Override
            protected Observable<Collection<TaskUIModel>> createDataSource() {
                if (_taskStore == null) return null;
                // Re-emits when either the mandatory tasks or the status map change, pairing each
                // task with the description for its status code.
                return Observable.combineLatest(_taskStore.obsMandatoryTask,
                    _taskStore.obsTaskStatus,
                        new Func2<ImmutableSet<Task>, Map<String, String>, Collection<TaskUIModel>>() {
                            @Override
                            public Collection<TaskUIModel> call(ImmutableSet<Task> tasks, Map<String, String> taskStatusMap) {
                                // A null task set is passed on as null, which keeps the
                                // placeholder visible in `_switchView`.
                                if (tasks == null)
                                    return null;

                                List<TaskUIModel> result = new ArrayList<>();
                                for (Task task : tasks) {
                                    result.add(new TaskUIModel(task, taskStatusMap.get(task.status)));
                                }
                                return result;
                            }
                        });
            }

            @Override
            protected void onDataChanged(Collection<TaskUIModel> data) {
                super.onDataChanged(data);

                //Update status of view
                Pair<Boolean, Boolean> pair = _validTask(data);
                _switchView(data);

                if (pair.first && !pair.second) _checkComplete();
                else _updateText(pair.second);
            }
        };

        //Map header view
        View headerView = LayoutInflater.from(this).inflate(R.layout.mandatory_header_view, recyclerView, false);
        _txtName = headerView.findViewById(R.id.txtName);
        _txtMessage = headerView.findViewById(R.id.txtMessage);
        //Attach event to dataView
        _dataView.swipeRefreshLayout(_swipeRefreshLayout).header(headerView);

        //Start animation
        _placeHolderView.startAnimation();

        //Set empty text
        _txtEmptyText.setText(getResources().getString(R.string.no_mandatory_task_desc));

        _txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears notifications and resets the static guard, so the screen can
                // be opened again for the next user.
                new AlertDialog.Builder(new ContextThemeWrapper(MandatoryTaskActivity.this, R.style.AlertDialogTheme))
                .setTitle("Are you sure?").setNegativeButton("Cancel", null)
                .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FCMService.clearNotifications(MandatoryTaskActivity.this);
                        AuthenticationStore.processLogOut();
                        isShowing = false;
                    }
                }).create().show();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The data view is registered as a subscriber together with a profile stream for the
        // signed-in user's greeting.
        return new SubscriptionInfo[]{_dataView, new SubscriptionInfo<PeopleDetailUIModel>() {
            @Override
            protected Observable<PeopleDetailUIModel> createDataSource() {
                return new PeopleUISource().profilePeople(AuthenticationStore.getUserId());
            }

            @Override
            protected void onDataChanging(PeopleDetailUIModel data) {
                // Missing profile data gives an empty name, so the greeting reads "Hi !" rather
                // than failing.
                String name = data != null && data.people != null ? data.people.firstName : "";
                _txtName.setText(String.format("Hi %s!", name));
                _txtDisplayName.setText(String.format("Hi %s!", name));
            }
        }};
    }

    /**
     * Shows the completion dialog at most once at a time. Its success result goes to
     * `_processMandatoryViewed`, and an error clears the flag so a later check can show it again.
     */
    private void _showCongrats() {
        if (_hasCongrats) return;
        _hasCongrats = true;
        People user = AuthenticationStore.getUser();
        String userName = user != null ? user.firstName : "";

        UIHelper.showMarkMandatoryViewed(this, userName,
            new Action1<Boolean>() {
                @Override
                public void call(Boolean isSuccess) {
                    _processMandatoryViewed(isSuccess);
                }
            },

            new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    _hasCongrats = false;
                }
            }
        );
    }

    /**
     * Asks the server whether mandatory completion was already viewed. The response data is parsed
     * as a boolean, and any value that cannot be parsed counts as false.
     */
    private void _checkComplete() {
        if (_hasCongrats || _checkingComplete) return;
        _checkingComplete = true;

        TaskHelper.checkMandatoryViewed(this, new Action1<HttpResult<String>>() {
            @Override
            public void call(HttpResult<String> httpResult) {
                _checkingComplete = false;
                if(httpResult.isSuccess()) {
                    _updateText(false);

                    boolean isComplete = StringHelper.parseBoolean(httpResult.data, false);
                    // Not yet viewed shows the congratulations dialog; already viewed skips it and
                    // completes right away.
                    if(!isComplete)
                        _showCongrats();
                    else
                        _processMandatoryViewed(true);

                }else if(ActivityHelper.isMandatoryTask(httpResult)){
                    _updateText(true);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                _checkingComplete = false;
            }
        });
    }

    private void _updateText(boolean state) {
        // True selects the "sent forward for review" message, and false the "complete the
        // following tasks" message.
        int messageId = state ? R.string.task_send_forward_review : R.string.complete_following_tasks;
        _txtMessage.setText(getResources().getString(messageId));
    }

    /**
     * A null or false result counts as failure. On success the guard is cleared, the mandatory
     * flag update is started, and the screen either finishes or, on first login, runs the default
     * startup and opens home.
     */
    private void _processMandatoryViewed(Boolean isSuccess) {
        if (isSuccess != null && isSuccess) {
            isShowing = false;
            new UpdateMandatoryAction(false).start();
            if (!_isFirst) finish();
            else {
                ActivityStartup.runDefaultAction();
                HomeActivity.startActivity(this, true, AuthenticationStore.isFirstLogin());
            }
        } else {
            _hasCongrats = false;
            SnackBarMessage.showError(getResources().getString(R.string.generic_error_msg));
        }
    }

    /**
     * Null data leaves the loading placeholder in place. Any non-null list ends it and shows
     * either the empty view or the list, so a list of zero items shows the empty view.
     */
    private void _switchView(Collection<TaskUIModel> data) {
        if(data == null) return;

        if (data != null) {
            _placeHolderView.finishAnimation();
            _placeHolderView.setVisibility(View.GONE);
        }

        int count = data.size();
        _emptyContentView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        _swipeRefreshLayout.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Stops at the first unfinished task, so `hasInReview` covers only tasks up to and including
     * that one. For example, COMPLETED, IN_REVIEW, OPEN gives (false, true), because IN_REVIEW is
     * unfinished and flagged before the break. OPEN, IN_REVIEW gives (false, false). Null data
     * gives (false, false).
     */
    private Pair<Boolean, Boolean> _validTask(Collection<TaskUIModel> data) {
        boolean state = false, hasInReview = false;
        if (data != null) {
            // An empty list counts as all tasks done
            state = true;
            for (TaskUIModel model : data) {
                if (TaskHelper.getTaskStatus(model.task.status) == TaskStatus.COMPLETED
                    || TaskHelper.getTaskStatus(model.task.status) == TaskStatus.SKIPPED
                    || TaskHelper.getTaskStatus(model.task.status) == TaskStatus.CANCELED)
                    state = true;
                else {
                    state = false;
                }

                if (TaskHelper.getTaskStatus(model.task.status) == TaskStatus.IN_REVIEW) hasInReview = true;

                if (!state) break;
            }
        }

        return new Pair<>(state, hasInReview);
    }

    /**
     * Ignored while another instance is flagged as showing. The flag is set before launching, so
     * rapid repeated calls start only one activity.
     */
    public static void startActivity(Context context, boolean isFirstLogin) {
        if(isShowing) return;
        isShowing = true;
        Intent intent = new Intent(context, MandatoryTaskActivity.class);
        intent.putExtra("$isFirst", isFirstLogin);

        context.startActivity(intent);
    }
}
