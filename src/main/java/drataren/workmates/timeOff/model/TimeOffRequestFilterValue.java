/*
 * Holds the filter for time-off requests; the date range can still be changed after construction,
 * while the statuses and type ids are fixed once built.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;

import drataren.workmates.shared.model.PageFilterValue;

/**
 * Time-off request filter: leave date range, comma-joined statuses and type ids.
 */
public class TimeOffRequestFilterValue extends PageFilterValue {
    public Date startDate;
    public Date endDate;
    public final String statuses;
    public final String typeIds;

    public TimeOffRequestFilterValue() {
        this(null, null, null, null);
    }

    public TimeOffRequestFilterValue(Date startDate, Date endDate, String statuses, String typeIds) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.statuses = statuses;
        this.typeIds = typeIds;
    }

    @Override
    public boolean isSearch() {
        // Counts as a search as soon as any one of the four fields is set, so the no-argument
        // constructor gives a value that is not a search.
        return startDate != null || endDate != null || statuses != null || typeIds != null;
    }
}
