/*
 * Job opening record parsed from the recruit API replies, with the string id backing the
 * EntityBase accessors. applicants starts as a zeroed count, so a job built without count data
 * still reads zero totals.
 */
package drataren.workmates.recruit.model;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

public class Job extends EntityBase<String> {
    public String id;
    public String jobTitle;
    public String jobStatusId;
    public String jobStatus;
    public String leadId;
    public HiringManagerGroup hiringManagerGroup;
    public ApplicantCount applicants = new ApplicantCount();
    public Date openOn;
    public Date createdOn;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }

    public static class HiringManagerGroup implements Serializable {
        public String groupName;
    }

    /**
     * How many applied in all, and how many of them are new.
     */
    public static class ApplicantCount implements Serializable {
        public int total;
        public int newValue;
    }
}
