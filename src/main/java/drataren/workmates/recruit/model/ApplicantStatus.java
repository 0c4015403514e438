package drataren.workmates.recruit.model;

import java.io.Serializable;

/**
 * An applicant status; sortOrder is its position in the server's list.
 */
public class ApplicantStatus implements Serializable {
    public String id;
    public String title;
    public ApplicantType type;
    public String typeName;
    public int sortOrder;
}
