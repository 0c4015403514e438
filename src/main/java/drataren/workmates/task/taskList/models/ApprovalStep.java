package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.List;

import drataren.workmates.task.taskDetail.models.ApprovalStepType;
import drataren.workmates.timeOff.model.TimeOffStatusType;

/**
 * One step of a request's approval flow; assignees are the employee ids who can act on it.
 */
public class ApprovalStep implements Serializable {
    public String stepId;
    public String taskId;
    public ApprovalStepType type;
    public TimeOffStatusType approvalStatus;
    public String assigneeDisplayName;
    public List<String> assignees;
    public boolean isAutoApproved;
}
