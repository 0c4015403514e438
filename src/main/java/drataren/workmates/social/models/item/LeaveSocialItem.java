/*
 * Builds a status post from the API model. The text-post fields come through TextSocialItem; then
 * the status kind, its leaving and returning dates and the active flag are copied from the same
 * API object.
 */
package drataren.workmates.social.models.item;

import java.util.Date;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * An availability status post (vacation, sick, remote...).
 */
public class LeaveSocialItem extends TextSocialItem {
    public LeaveStatusType status;
    public Date leavingOn;
    public Date returningOn;
    public boolean isStatusNowActive;

    public LeaveSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        status = apiSocialItem.status;
        leavingOn = apiSocialItem.leavingOn;
        returningOn = apiSocialItem.returningOn;
        isStatusNowActive = apiSocialItem.isStatusNowActive;
    }
}
