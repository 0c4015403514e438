package drataren.workmates.task.taskDetail.ui;

import android.content.Context;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

/**
 * Picks the detail section of a task type: a video section for video tasks, the document section
 * for document requests; other types have none (null).
 */
public class TaskViewFactory {
    public static TaskDetailView getDetailView(Context context, TaskType type, String taskId, TaskStatus status) {
        TaskDetailView view = type == TaskType.VIDEO ? new TaskDetailVideoView(context)
                : type == TaskType.DOCUMENT_REQUEST ? new TaskDocumentView(context, taskId, status) : null;
        if (view != null && context instanceof ActivityBase) view.setActivity((ActivityBase) context);
        return view;
    }
}
