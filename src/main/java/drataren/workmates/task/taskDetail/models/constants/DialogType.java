package drataren.workmates.task.taskDetail.models.constants;

/**
 * Which confirmation a task detail screen asks for.
 */
public enum DialogType {
    GoBack,
    RemoveFile
}
