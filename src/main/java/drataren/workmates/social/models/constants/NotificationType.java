/*
 * Kinds of notification the app distinguishes, from kudos, mentions and comments to task,
 * group-membership, leave-status, announcement and poll updates.
 */
package drataren.workmates.social.models.constants;

public enum NotificationType {
    Kudos,
    Points,
    Mention,
    Comment,
    NewTask,
    Reaction,
    JoinGroup,
    LeaveGroup,
    PostCreated,
    MultipleKudos,
    TaskStatusChanged,
    LeaveStatusChanged,
    CompanyAnnouncement,
    TaskDueSoonReminder,
    TimeOffLeaveStatusChanged,
    CompanyAnnouncementWithMention,
    PostApproval,
    TeamMemberPromoted,
    RequestToJoinGroup,
    RequestToJoinGroupDenied,
    RequestToJoinGroupApproved,
    PollPostUpdated
}
