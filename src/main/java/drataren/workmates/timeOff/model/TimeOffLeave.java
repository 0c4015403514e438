package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Who of the company is on leave today, and on the coming days.
 */
public class TimeOffLeave implements Serializable {
    public List<TimeOffToday> today = new ArrayList<>();
    public List<TimeOffUpcoming> upcoming = new ArrayList<>();
}
