/*
 * Pairs an employee id with the list of time-off types that employee may request, both set once in
 * the constructor.
 */
package drataren.workmates.timeOff.model;

import java.util.List;

/**
 * The time-off types one employee may request.
 */
public class TimeOffTypeModel {
    public final String employeeId;
    public final List<TimeOffTypeItem> items;

    public TimeOffTypeModel(String employeeId, List<TimeOffTypeItem> items) {
        this.employeeId = employeeId;
        this.items = items;
    }
}
