/*
 * A user post that also keeps the event details taken by reference from the API item at
 * construction.
 */
package drataren.workmates.social.models.item;

import drataren.workmates.social.models.EventDetails;
import drataren.workmates.social.models.api.ApiSocialItem;

public class CompanyEventSocialItem extends UserPostItem {
    public EventDetails eventDetails;

    public CompanyEventSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        eventDetails = apiSocialItem.eventDetails;
    }
}
