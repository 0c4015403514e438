/*
 * Maps an ApiSocialItem to the SocialItem subclass that represents it in the feed. A non-null
 * tweet is checked before anything else, then the content type selects the subclass, and any type
 * not matched, null included, falls back to TextSocialItem.
 */
package drataren.workmates.social.models.item;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

public class SocialItemFactory {
    public static SocialItem getSocialItem(ApiSocialItem apiSocialItem) {
        // Checked first, so an item carrying a tweet becomes a TweetSocialItem whatever its
        // contentType says.
        if (apiSocialItem.tweet != null) {
            return new TweetSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.AvailabilityStatusPost) {
            return new LeaveSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.TextPost) {
            return new TextSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.WorkAnniversaryPost) {
            return new AnniversarySocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.BirthdayPost) {
            return new BirthdaySocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.CompanyEventPost) {
            return new CompanyEventSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.AnnounceHirePost) {
            return new HireSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.KudosPost) {
            return new KudosSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.SpotlightPost) {
            return new SpotlightSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.LeaveRequestPost) {
            return new TimeOffLeaveSocialItem(apiSocialItem);
        }

        if (apiSocialItem.contentType == ContentType.PollPost) {
            return new PollSocialItem(apiSocialItem);
        }

        // Unknown or null content types are shown as plain text posts instead of failing.
        return new TextSocialItem(apiSocialItem);
    }
}
