/*
 * Holds one time-off request as the server sends it, with its per-day entries, and reads and
 * writes its entity id through the public id field.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.task.taskList.models.RequestDateEntry;

/**
 * A time-off request of the signed-in user.
 */
public class TimeOffRequestItem extends EntityBase<String> {
    public String id;
    public String timeOffTypeId;
    public String timeOffTypeName;
    public Date startDate;
    public Date endDate;
    public Double numberOfDays;
    public Double numberOfHours;
    public TimeOffStatusType approvalStatus;
    public boolean enableTimeFrameEdit;
    public List<RequestDateEntry> dateEntries;

    @Override
    public String getId() {
        // getId and setId work on the id field itself, so a value set through either way is seen
        // by both.
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
