package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of a time-off request; the boxed values are null when the server leaves them out.
 */
public class RequestDateEntry implements Serializable {
    public Date date;
    public Double numberOfDays;
    public Double numberOfHours;
    public Double startHour;
    public Double endHour;
}
