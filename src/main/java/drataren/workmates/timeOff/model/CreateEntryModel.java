/*
 * Holds one day of a time-off request being created: its date, whether it is a working day, its
 * working hours, the selected day count and hour range, and overlap figures.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

public class CreateEntryModel implements Serializable {
    public Date   date;
    public boolean isWorkingDay;
    public double workingHours;
    public double selectedNumberOfDays;
    public double selectedStartHour;
    public double selectedEndHour;

    //overlapping
    public boolean hasOverlappingHours;
    public double overlappingNumberOfDays;
    public double overlappingNumberOfHours;
    // local temp variable for update UI...
    public double localTmpStartHour;
    public double localTmpEndHour;

    /**
     * Ignores null, so the current values stay. The local temp start and end hours are set from
     * the model's selected hours, which lets the UI edit the temp pair while the selected pair
     * keeps the loaded values.
     */
    public void update(LeaveEntryModel model) {
        if (model == null) return;
        this.date = model.date;
        this.isWorkingDay = model.isWorkingDay;
        this.selectedEndHour = model.selectedEndHour;
        this.selectedStartHour = model.selectedStartHour;
        this.selectedNumberOfDays = model.selectedNumberOfDays;
        this.workingHours = model.workingHours;

        this.localTmpEndHour = model.selectedEndHour;
        this.localTmpStartHour = model.selectedStartHour;

        this.hasOverlappingHours = model.hasOverlappingHours;
        this.overlappingNumberOfDays = model.overlappingNumberOfDays;
        this.overlappingNumberOfHours = model.overlappingNumberOfHours;
    }
}
