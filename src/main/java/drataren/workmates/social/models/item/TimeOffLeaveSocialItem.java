/*
 * Builds a time-off post from the API model. The text-post fields come through TextSocialItem;
 * then the availability status (a plain string here, not a LeaveStatusType), the two dates and the
 * active flag are copied.
 */
package drataren.workmates.social.models.item;

import java.util.Date;

import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * A post made for an approved time-off request.
 */
public class TimeOffLeaveSocialItem extends TextSocialItem {
    public String timeOffAvailabilityStatus;
    public Date leavingOn;
    public Date returningOn;
    public boolean isStatusNowActive;

    public TimeOffLeaveSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        timeOffAvailabilityStatus = apiSocialItem.timeOffAvailabilityStatus;
        leavingOn = apiSocialItem.leavingOn;
        returningOn = apiSocialItem.returningOn;
        isStatusNowActive = apiSocialItem.isStatusNowActive;
    }
}
