/*
 * Moves a task to a new status on the server and puts the returned task into the TaskStore. The
 * constructor logs an analytic event for completion or cancellation as soon as the action is
 * built, before it is started. The background step posts the status. On failure it records the
 * response code and redirect URI in transient fields, which the public query methods read
 * afterwards.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;
import rx.functions.Func1;

public class ChangeTaskStatusAction extends AsyncActionBase<TaskStore.State, Task>
{
    protected final String taskId;
    protected final TaskStatus taskStatus;

    /**
     * Only the background step sets these, and only after a failed request. On success they keep
     * their defaults (false, 0, null), so hasPermission() is true and the other code checks are
     * false. transient keeps them out of Java serialization.
     */
    protected transient boolean hasError;
    protected transient int responseCode;
    protected transient String redirectUrl;

    public ChangeTaskStatusAction(String taskId, String firstName, String lastName, TaskStatus taskStatus)
    {
        this.taskId = taskId;
        this.taskStatus = taskStatus;

        // Only COMPLETED and CANCELED are logged; any other status builds no analytic event.
        if(taskStatus == TaskStatus.COMPLETED)
        {
            new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.completeTask(firstName, lastName)).start();
        }
        else if(taskStatus == TaskStatus.CANCELED)
        {
            new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.cancelTask()).start();
        }
    }

    @Override
    protected StoreBase<TaskStore.State> getStore()
    {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<Task> backgroundExecutor()
    {
        // Posts a JSON body with a single taskStatus key, built from the enum's toString(), to the
        // task detail URL for taskId.
        return NetworkHelper.rxNetwork.post(WebApiUrl.getTaskDetailUrl(taskId), JsonHelper.getJsonString("taskStatus", taskStatus.toString()))
               .map((Func1<HttpResult<String>, Task>) result ->
               {
                   if (result.isSuccess())
                   {
                       return JsonHelper.deSerialize(Task.class, result.data, null);
                   }

                   // A failed request still emits one item, null, after recording why it failed.
                   hasError = true;
                   responseCode = result.responseCode;
                   redirectUrl = JsonHelper.getJsonValue(result.data, "redirectUri");

                   return null;
               });
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Task data)
    {
        // After a 451 answer the store is left alone. In every other case the emitted value goes
        // to updateTaskDetail: the deserialized task, or null after any other failure.
        if(!isCompleteOnWeb())
            state.updateTaskDetail(data);
    }

    public String getTaskId()
    {
        return taskId;
    }
    public TaskStatus getTaskStatus()
    {
        return taskStatus;
    }

    public boolean hasError()
    {
        return hasError;
    }
    public boolean hasPermission()
    {
        // A 403 is the only code that counts as missing permission.
        return responseCode != 403;
    }
    public boolean isCompleteOnWeb()
    {
        return responseCode == 451;
    }
    public boolean taskNotExist()
    {
        return responseCode == 400 || responseCode == 404;
    }
    public String getRedirectUrl()
    {
        return redirectUrl;
    }
}
