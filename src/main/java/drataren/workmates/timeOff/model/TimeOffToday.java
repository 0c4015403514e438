package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Someone on leave today and the type of their leave.
 */
public class TimeOffToday implements Serializable {
    public String employeeId;
    public String timeOffType;
    public Date lastChanged;
}
