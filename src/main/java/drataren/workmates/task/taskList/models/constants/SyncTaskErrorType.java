/*
 * Three error kinds for task syncing, with no data attached.
 */
package drataren.workmates.task.taskList.models.constants;

public enum SyncTaskErrorType {
    VIEW_TASK,
    NOT_FOUND,
    NOT_EXIST
}
