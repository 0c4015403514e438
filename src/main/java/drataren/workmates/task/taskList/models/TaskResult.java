package drataren.workmates.task.taskList.models;

import drataren.workmates.shared.model.DetectResult;

/**
 * One page of the task list from the server, with the changes since the last sync.
 */
public class TaskResult<T> extends DetectResult<T> {
}
