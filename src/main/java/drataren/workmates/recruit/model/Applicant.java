/*
 * Applicant record parsed from the recruit API replies. The string id field backs the EntityBase
 * id accessors, and ApplicantUIModel converts both dates from UTC.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

public class Applicant extends EntityBase<String> {
    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String jobId;
    public String jobTitle;
    public String jobLocation;
    public String statusId;
    public Date createdOn;
    public Date updatedOn;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
