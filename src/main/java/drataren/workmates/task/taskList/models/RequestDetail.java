/*
 * Serializable data for a time-off request linked to a task. It holds the period, the type name,
 * the total length, balances in days and hours, and per-date entries.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.workmates.timeOff.model.constant.TrackingType;

public class RequestDetail implements Serializable {
    public Date startDate;
    public Date endDate;
    public String description;
    public String timeOffTypeName;
    public TrackingType temporalTrackingType;
    /**
     * Durations and balances are boxed Double, so each one can be null when absent rather than
     * defaulting to zero.
     */
    public Double totalDurationInDays;
    public Double totalDurationInHours;

    public Double usedDays;
    public Double pendingDays;
    public Double availableDays;
    public Double usedHours;
    public Double pendingHours;
    public Double availableHours;

    public List<RequestDateEntry> dateEntries;
    public boolean enableTimeFrameEdit;
    public String employeeId;
    public Double approvedForFutureUseDays;
    public Double approvedForFutureUseHours;
}
