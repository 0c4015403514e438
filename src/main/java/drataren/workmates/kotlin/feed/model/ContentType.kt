/*
 * Fourteen post kinds; CreateFeedModel stores the chosen one as its enum name via toString.
 */
package drataren.workmates.kotlin.feed.model

enum class ContentType {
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
    PromotionPost
}
