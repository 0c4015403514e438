package drataren.workmates.social.models;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * Reply to a leave status request: the user's new status and the post created for it, if any.
 */
public class ScheduledLeaveResponseModel {
    public LeaveStatusType status;
    public ApiSocialItem post;
}
