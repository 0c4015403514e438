/*
 * Filter whose own fields are final, so any change means a new instance. isSearch is true for a
 * search the base class recognizes or any status string. A date range counts only when both of its
 * ends are set, so a lone start or end leaves it false.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.PageFilterValue;

/**
 * Applicant list filter: search text, comma-joined status ids, applied and last-updated ranges.
 */
public class ApplicantFilterValue extends PageFilterValue {
    public final String status;
    public final Date applyStart;
    public final Date applyEnd;
    public final Date updateStart;
    public final Date updateEnd;

    public ApplicantFilterValue() {
        // Every field is null, which leaves isSearch to the base check on a null search.
        this(null, null, null, null, null, null);
    }

    public ApplicantFilterValue(String search, String status, Date applyStart, Date applyEnd, Date updateStart, Date updateEnd) {
        super(search);
        this.status = status;
        this.applyStart = applyStart;
        this.applyEnd = applyEnd;
        this.updateStart = updateStart;
        this.updateEnd = updateEnd;
    }

    @Override
    public boolean isSearch() {
        return super.isSearch() || status != null || (applyStart != null && applyEnd != null)
                || (updateStart != null && updateEnd != null);
    }
}
