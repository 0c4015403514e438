package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The people on leave on one upcoming day.
 */
public class TimeOffUpcoming implements Serializable {
    public Date date;
    public List<TimeOffUpcomingDetail> leaves;
}
