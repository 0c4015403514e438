package drataren.workmates.task.business;

/**
 * Preset task list filter a caller opens the task tab with.
 */
public enum FilterOption {
    MY_TASK,
    DUE_SOON,
    PAST_DUE,
    APPROVAL
}
