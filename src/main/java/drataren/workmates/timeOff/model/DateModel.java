package drataren.workmates.timeOff.model;

import java.util.Date;

/**
 * A run of consecutive days, start to end inclusive.
 */
public class DateModel {
    public Date start;
    public Date end;
}
