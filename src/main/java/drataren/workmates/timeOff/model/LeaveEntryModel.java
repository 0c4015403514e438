package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of a leave period as the server works it out.
 */
public class LeaveEntryModel implements Serializable {
    public Date date;
    public boolean isWorkingDay;
    public double workingHours;
    public double selectedNumberOfDays;
    public double selectedStartHour;
    public double selectedEndHour;
    public boolean hasOverlappingHours;
    public double overlappingNumberOfDays;
    public double overlappingNumberOfHours;
}
