package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.PageFilterValue;

/**
 * Job list filter: search text, comma-joined job status ids and an opening date range.
 */
public class JobFilterValue extends PageFilterValue {
    public final String status;
    public final Date start;
    public final Date end;

    public JobFilterValue() {
        this(null, null, null, null);
    }

    public JobFilterValue(String search, String status, Date start, Date end) {
        super(search);
        this.status = status;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean isSearch() {
        return super.isSearch() || status != null || (start != null && end != null);
    }
}
