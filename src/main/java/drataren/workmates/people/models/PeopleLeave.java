package drataren.workmates.people.models;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * A scheduled leave of a person; the dates are "yyyy-MM-dd" strings.
 */
public class PeopleLeave extends EntityBase<String> {
    public String id;
    public String authorId;
    public LeaveStatusType status;
    public String leavingOn;
    public String returningOn;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
