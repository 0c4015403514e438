/*
 * Binds one TaskUIModel into a task list row: title, a status sentence, related-to and assignee
 * lines, the application and task-type icons, and a coloured indicator pill. The status sentence
 * depends on state. Hidden tasks say when they reappear, current tasks describe the due date
 * relative to today, and finished tasks describe their last update; each date is converted from
 * UTC to local time first. Pending tasks are dimmed and not clickable, and other rows open the
 * task detail screen with the bound task's id, status, application type and type. bindStatus is an
 * extra step that reuses the indicator to show a plain status label for tasks with no flag.
 */
package drataren.workmates.task.taskList.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import static drataren.workmates.shared.utilities.DateTimeHelper.getElapsedDayString;
import static drataren.workmates.shared.utilities.DateTimeHelper.isInCurrentYear;
import static drataren.workmates.shared.utilities.DateTimeHelper.isInLastWeek;
import static drataren.workmates.shared.utilities.DateTimeHelper.isInNextWeek;
import static drataren.workmates.shared.utilities.DateTimeHelper.isToday;
import static drataren.workmates.shared.utilities.DateTimeHelper.isTomorrow;
import static drataren.workmates.shared.utilities.DateTimeHelper.isYesterday;
import static drataren.workmates.shared.utilities.DateTimeHelper.utcToLocal;

public class TaskItemViewHolder extends GeneralRecyclerViewHolder<TaskUIModel>
{
    protected TextView txtTaskTitle;
    protected TextView txtTaskStatus;
    protected TextView txtRelatedName;
    protected TextView txtAssigneeName;
    protected TextView txtStatusIndicator;
    protected ImageView appIcon;
    protected ImageView taskTypeIcon;
    /**
     * Looked up in the constructor rather than in onInitialize. onBindData dims it and sets its
     * click handler according to the task status.
     */
    private View rootView;

    public TaskItemViewHolder(View itemView)
    {
        super(itemView);
        rootView = itemView.findViewById(R.id.rootView);
    }

    @Override
    protected void onInitialize()
    {
        super.onInitialize();

        txtTaskTitle = (TextView) findViewById(R.id.txtTaskTitle);
        txtTaskStatus = (TextView) findViewById(R.id.txtTaskStatus);
        txtRelatedName = (TextView) findViewById(R.id.txtRelatedName);
        txtAssigneeName = (TextView) findViewById(R.id.txtAssigneeName);
        appIcon = (ImageView) findViewById(R.id.appIcon);
        taskTypeIcon = (ImageView) findViewById(R.id.taskType);
        txtStatusIndicator = (TextView) findViewById(R.id.txtStatusIndicator);
    }


    @Override
    public void onBindData(TaskUIModel model)
    {
        Resources res = itemView.getResources();
        TaskType taskType = TaskHelper.getTaskType(model.task.type);
        TaskStatus taskStatus = TaskHelper.getTaskStatus(model.task.status);
        // Picks one background in the order hidden, then due soon, then past due. It is 0 when no
        // flag is set, which removes the background. For example, a task flagged both due soon and
        // past due gets the due-soon drawable.
        int statusIndicator = model.isHidden ? R.drawable.hidden_round_bg : model.isDueSoon ? R.drawable.due_soon_round_bg : model.isPastDue ? R.drawable.overdue_round_bg : 0;

        // Pending tasks are drawn at half opacity and get no click listener, so they cannot open
        // the detail screen.
        rootView.setAlpha(taskStatus == TaskStatus.PENDING ? 0.5f : 1f);
        rootView.setOnClickListener(taskStatus != TaskStatus.PENDING ? _onClickListener : null);
        txtTaskTitle.setText(model.task.title);
        txtTaskStatus.setText(_getTaskStatusDescription(model.task, model.isHidden));
        txtRelatedName.setText(String.format("%s: %s", res.getString(R.string.task_related_to), model.task.relatedTo));
        txtAssigneeName.setText(String.format("%s: %s", res.getString(R.string.task_assign_to), model.task.assignedTo));
        txtStatusIndicator.setBackgroundResource(statusIndicator);
        appIcon.setImageResource(_getAppIcon(model.task.applicationType));
        taskTypeIcon.setImageResource(TaskHelper.getTaskIconByType(taskType));

        // The status indicator is shown only for hidden, due soon or past due tasks.
        txtStatusIndicator.setVisibility(!model.isHidden && !model.isPastDue && !model.isDueSoon ? View.GONE : View.VISIBLE);
        // The text uses the same order of checks as the background, so the label and the colour
        // always match.
        txtStatusIndicator.setText(model.isHidden ? "HIDDEN" : model.isDueSoon ? "DUE SOON" : model.isPastDue ? "PAST DUE" : "");
    }

    /**
     * Returns 0 for a null or unmapped type, which leaves the icon empty.
     */
    private int _getAppIcon(ApplicationType applicationType)
    {
        if (applicationType == null)
            return 0;

        switch (applicationType)
        {
            case ON_BOARD:
                return R.drawable.appicon_onboard;
            case ASSETS:
                return R.drawable.appicon_assets;
            case TIME_OFF:
                return R.drawable.app_icon_time_off;
            case BENEFITS:
                return R.drawable.appicon_benefits;
            case KUDOS:
                return R.drawable.appicon_kudos;
            case PEOPLE:
                return R.drawable.appicon_people;
            case OFF_BOARD:
                return R.drawable.appicon_offboard;
            case PE:
                return R.drawable.appicon_pe;
        }

        return 0;
    }

    private String _getTaskStatusDescription(Task task, boolean isHidden)
    {
        // Both formats use the default locale. The "MMM dd" pattern gives an abbreviated month and
        // a two-digit day; the year is added only for dates outside the current year.
        SimpleDateFormat sameYearFormat = new SimpleDateFormat("MMM dd");
        SimpleDateFormat differentYearFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date date;

        // Hidden tasks describe when they become visible, using visibilityStartDate, whatever
        // their status is.
        if (isHidden)
        {
            date = utcToLocal(task.visibilityStartDate);
            if (isTomorrow(date))
                return "Hidden until tomorrow";
            if (isInCurrentYear(date))
                return String.format("Hidden until %s", sameYearFormat.format(date));
            return String.format("Hidden until %s", differentYearFormat.format(date));
        }

        String taskStatusDesc = "";
        TaskStatus taskStatus = TaskHelper.getTaskStatus(task.status);
        switch (taskStatus)
        {
            case PENDING:
                return "Pending";
            case CURRENT:
                // Current tasks are described from the due date. The checks go from the most
                // specific phrase outward: yesterday is tested before the last-week range and
                // tomorrow before the next-week range, so those days get their own wording.
                date = utcToLocal(task.dueDate);
                if (isToday(date))
                    return "Due Today";
                if (isYesterday(date))
                    return "Due yesterday";
                // For overdue tasks the elapsed text counts from the due date to now. The
                // next-week case below swaps the arguments, counting from now to the due date.
                if (isInLastWeek(date))
                    return String.format("%s past due", getElapsedDayString(date, new Date()));
                if (isTomorrow(date))
                    return "Due tomorrow";
                if (isInNextWeek(date))
                    return String.format("Due in %s", getElapsedDayString(new Date(), date));
                if (isInCurrentYear(date))
                    return String.format("Due %s", sameYearFormat.format(date));
                return String.format("Due %s", differentYearFormat.format(date));
            case COMPLETED:
                taskStatusDesc = "Completed";
                break;
            case SKIPPED:
                taskStatusDesc = "Skipped";
                break;
            case CANCELED:
                taskStatusDesc = "Canceled";
                break;
        }

        // Completed, skipped and canceled tasks add when they were last updated. A status with no
        // case above, such as IN_REVIEW, keeps the empty prefix, so only the date part remains,
        // for example " Today".
        date = utcToLocal(task.updatedOn);
        if (isToday(date))
            return String.format("%s Today", taskStatusDesc);
        if (isYesterday(date))
            return String.format("%s yesterday", taskStatusDesc);
        if (isInCurrentYear(date))
            return String.format("%s %s", taskStatusDesc, sameYearFormat.format(date));

        return String.format("%s %s", taskStatusDesc, differentYearFormat.format(date));
    }

    /**
     * Maps each status to its pill background. It returns 0 for null or an unmapped status, which
     * removes the background.
     */
    private int _getBackgroundStatus(TaskStatus status)
    {
        if (status == null)
            return 0;

        switch (status)
        {
            case IN_REVIEW:
                return R.drawable.inreview_round_bg;
            case CURRENT:
                return R.drawable.incomplete_round_bg;
            case PENDING:
                return R.drawable.task_pending_round_bg;
            case COMPLETED:
                return R.drawable.complete_round_bg;
            case SKIPPED:
                return R.drawable.skip_round_bg;
            case CANCELED:
                return R.drawable.cancel_round_bg;
        }
        return 0;
    }

    /**
     * Shows the plain status label and its background only when no hidden, due-soon or past-due
     * flag uses the indicator. It must run after onBindData, because a later onBindData hides the
     * indicator again for such tasks.
     */
    public void bindStatus()
    {
        if (!model.isDueSoon && !model.isPastDue && !model.isHidden)
        {
            txtStatusIndicator.setText(model.status);
            txtStatusIndicator.setVisibility(View.VISIBLE);
            txtStatusIndicator.setBackgroundResource(_getBackgroundStatus(TaskHelper.getTaskStatus(model.task.status)));
        }

    }

    /**
     * Created once per holder but reads model at click time, so it opens whichever task is bound
     * when the click happens. The guard covers clicks before any bind or on a model with no task.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (model == null || model.task == null)
                return;

            TaskDetailActivity.startActivity(
                v.getContext(),
                model.task.getId(),
                model.task.status,
                model.task.applicationType,
                model.task.type);
        }
    };
}
