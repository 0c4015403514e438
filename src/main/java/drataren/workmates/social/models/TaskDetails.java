/*
 * Serializable set of task fields: name, type and status strings, the approval name and status,
 * the ids of the submitter, the action taker and the related employee, and one group-membership
 * flag.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

import drataren.workmates.task.taskList.models.constants.ApprovalProcessStatus;

/**
 * Task part of an in-app notification.
 */
public class TaskDetails implements Serializable {
    public String taskName;
    public String taskType;
    public String taskStatus;
    public String approvalName;
    public ApprovalProcessStatus approvalProcessStatus;
    public boolean isActionTakerBelongingToAssigneeGroup;
    public String submitterEmployeeId;
    public String actionTakerEmployeeId;
    public String relatedToEmployeeId;
}
