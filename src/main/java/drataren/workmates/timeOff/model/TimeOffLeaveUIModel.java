package drataren.workmates.timeOff.model;

import java.util.Collection;
import java.util.List;

/**
 * The calendar rows, and the ranges already taken by other requests.
 */
public class TimeOffLeaveUIModel {
    public final List<DateModel> dates;
    public final Collection<WeekUIModel> items;

    public TimeOffLeaveUIModel(List<DateModel> dates, Collection<WeekUIModel> items) {
        this.dates = dates;
        this.items = items;
    }
}
