package drataren.workmates.account.model;

/**
 * Channel actions a push message can carry in its "action" field.
 */
public enum GcmActionType {
    ApproveMember,
    PromoteMember,
    DenyPost,
    DenyMember,
    RequestToJoin,
    ApprovePost
}
