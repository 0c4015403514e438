/*
 * Serializable model of one task. It covers assignment, status, schedule, documents, the approval
 * chain, a linked leave request, notifications and reminders, available actions and kudos details.
 * Only the id sits behind accessors, which override those of SyncEntity; every other field is
 * public.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class Task extends SyncEntity<String> implements Serializable {
    protected String id;
    public Date dueDate;
    /**
     * Defaults to true, so a Task made with the no-argument constructor keeps true unless
     * something sets this field.
     */
    public boolean isDescriptionInHtml = true;
    /**
     * Same element type as reminders; the two lists are held separately.
     */
    public List<TaskNotification> notifications;
    public boolean isAssignedToMe;
    public boolean isAssignedToGroup;
    public List<TaskDocument> documents;
    public Date createdOn;
    public Date updatedOn;
    public String status;
    public String updatedByUserFullName;
    public String updatedByEmployeeId;
    public String description;
    public String assignedTo;
    public List<String> assignees;
    public String relatedTo;
    public Date visibilityStartDate;
    public String externalUrl;
    public String videoUrl;
    public boolean isRequestingCancel;
    /**
     * Kept alongside currentStepId, which is stored as a plain string and not as a reference into
     * this list.
     */
    public List<ApprovalStep> approvalSteps;
    public String currentStepId;
    public boolean isOverDue;
    public String title;
    public String type;
    public ApplicationType applicationType;
    public boolean isVisible;
    public TimeOffStatusType approvalStatus;
    public RequestDetail leaveRequestDetails;
    public String relatedEmployeeId;
    public boolean shouldSendLeaveRequestCancelationEmail;
    public String createdByUserFullName;
    public String createdByEmployeeId;
    public List<ApprovalDetail> approversDetails;
    public List<TaskNotification> reminders;
    public TaskActionOption taskActionOptions;
    public KudosDetail kudosDetails;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String taskId) {
        id = taskId;
    }
}
