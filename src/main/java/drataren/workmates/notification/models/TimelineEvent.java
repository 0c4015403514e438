package drataren.workmates.notification.models;

import java.util.List;

import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * A live timeline change pushed on the company's PubNub channel (field names in UpperCamelCase).
 */
public class TimelineEvent {
    public enum EventType {
        NewContent, PostDeleted, CommentCreated, CommentDeleted, LikeCreated, LikeDeleted,
        PostReactionCreated, PostReactionDeleted, StatusUpdated, PostSettingsChanged
    }

    public EventType eventType;
    public String groupId;
    public String postId;
    public String commentId;
    public String employeeId;
    public LeaveStatusType status;
    public List<ApiReaction> assignedReactions;
}
