package drataren.workmates.task.taskList.models.constants;

/**
 * toString() gives the status string the server uses (see TaskHelper.getTaskStatus).
 */
public enum TaskStatus {
    NONE("None"),
    CURRENT("Current"),
    PENDING("Pending"),
    IN_REVIEW("InReview"),
    COMPLETED("Completed"),
    SKIPPED("Skipped"),
    CANCELED("Canceled");

    private final String value;

    TaskStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
