package drataren.workmates.social.models.constants;

/**
 * Post content types as the API names them. getValue() is the view type key of each.
 */
public enum ContentType {
    TextPost,
    AvailabilityStatusPost,
    WorkAnniversaryPost,
    BirthdayPost,
    CompanyEventPost,
    AnnounceHirePost,
    KudosPost,
    SpotlightPost,
    LeaveRequestPost,
    AdvocacyPost,
    PollPost,
    PagePost,
    MandatoryReadPost,
    PromotionPost;

    public int getValue() {
        return ordinal();
    }
}
