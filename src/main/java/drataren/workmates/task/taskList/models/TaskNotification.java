package drataren.workmates.task.taskList.models;

import java.io.Serializable;

import drataren.workmates.task.taskList.models.constants.NotificationType;

/**
 * A reminder or notification of a task, numberOfUnits units before the due date.
 */
public class TaskNotification implements Serializable {
    public int numberOfUnits;
    public NotificationType unit;
    public boolean repeat;
    public NotificationType repetitionMode;
}
