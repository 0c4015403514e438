/*
 * Reduces an employee's taken-day records to a plain list of their dates.
 */
package drataren.workmates.timeOff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The days one employee already has pending or approved leave on.
 */
public class TimeOffDateModel {
    public final String employeeId;
    public final List<Date> dates;

    public TimeOffDateModel(String employeeId, List<ApproveDateModel> days) {
        this.employeeId = employeeId;
        // A null input gives a null list, and an empty one gives an empty list; null records and
        // records without a date are dropped, so three records with one missing date give two
        // entries.
        if (days == null) {
            dates = null;
            return;
        }
        dates = new ArrayList<>();
        for (ApproveDateModel day : days) {
            if (day != null && day.date != null) dates.add(day.date);
        }
    }
}
