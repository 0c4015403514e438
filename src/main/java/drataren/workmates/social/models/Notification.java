/*
 * Records one notification that can be synced, with its own id field serving as the entity id
 * through getId/setId. It carries the notification kind, ids of the employees, post, comment,
 * group and task it concerns, read state, creation time, leave and task details.
 * NotificationUIModel turns its employee ids into People.
 */
package drataren.workmates.social.models;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.GroupMemberType;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.social.models.constants.PostApprovalType;

public class Notification extends SyncEntity<String> {

    public NotificationType type;
    public ContentType postContentType;
    public String employeeId;
    public String postOwnerId;
    public String relatedEmployeeId;
    /**
     * NotificationUIModel treats every id here as required: one unknown id makes its reference
     * update fail.
     */
    public List<String> relatedEmployeeIds;
    public String groupId;
    public String groupName;
    public String postId;
    public String id;
    public String commentId;
    public boolean isRead;
    public Date createdOn;
    public String postUrl;
    public String numberOfDueSoonTasks;
    //non-timeoff notification contain leave status (ex: requested 'Pending', approved 'Approved')
    public String leaveStatus;
    public String taskId;
    public int points;

    /**
     * Its submitter, action taker and related employee ids are also resolved by
     * NotificationUIModel.
     */
    public TaskDetails taskDetails;
    public String applicationIcon;
    public String timeOffLeaveStatus;
    public String transactionId;

    public GroupMemberType groupMemberType;
    public PostApprovalType postApprovalStatus;
    
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
