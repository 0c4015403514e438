package drataren.workmates.task.taskList.models;

import java.io.Serializable;

/**
 * What the signed-in user may do with a task.
 */
public class TaskActionOption implements Serializable {
    public boolean canComplete;
    public boolean canSkip;
    public boolean canCancel;
    public boolean canBackToIncomplete;
    public ApprovalTaskOption approvalTaskOptions;
}
