/*
 * Serializable leave period: string date range, employee and type ids, per-day LeaveEntryModel
 * entries, boxed day and hour totals that may be null, and an overlap flag.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.List;

public class LeavePeriodModel implements Serializable {
    public String startDate;
    public String endDate;
    public String employeeId;
    public String timeOffTypeId;
    public List<LeaveEntryModel> dateEntries;
    public Double totalSelectedDays;
    public Double totalSelectedHours;
    public boolean hasOverlappingHours;
}
