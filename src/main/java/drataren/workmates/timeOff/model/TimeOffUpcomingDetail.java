/*
 * One person on leave on an upcoming day, with the leave's type and change time.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

public class TimeOffUpcomingDetail implements Serializable {
    public String employeeId;
    public String timeOffType;
    public Date lastChanged;
}
