package drataren.workmates.recruit.model;

/**
 * The group an applicant status belongs to.
 */
public enum ApplicantType {
    Active,
    Hired,
    Rejected
}
