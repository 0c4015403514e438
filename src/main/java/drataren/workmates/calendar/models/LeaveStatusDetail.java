package drataren.workmates.calendar.models;

import java.util.Date;
import java.util.HashMap;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * A leave status with the post that announced it (post, or postPreview while it is not posted).
 * peopleMap is filled on the client to resolve mentions and tags.
 */
public class LeaveStatusDetail extends EntityBase<String> {
    public String id;
    public LeaveStatusType status;
    public Date leavingOn;
    public Date returningOn;
    public ApiSocialItem post;
    public ApiSocialItem postPreview;
    public transient HashMap<String, People> peopleMap;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
