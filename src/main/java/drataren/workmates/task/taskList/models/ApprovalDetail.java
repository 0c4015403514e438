/*
 * Serializable record of one approver's decision: who decided and when, the resulting status,
 * whether it was automatic, and the comment and signature.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.timeOff.model.TimeOffStatusType;

public class ApprovalDetail implements Serializable {
    public Date createdOn;
    public String approverId;
    public TimeOffStatusType approvalStatus;
    public boolean isAutoApproved;
    public String comment;
    public String signature;
}
