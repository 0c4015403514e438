/*
 * Describes one upcoming leave and takes its identity from the server id alone, so two loads of
 * the same leave compare equal whatever their dates, amounts or status.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * An upcoming leave of the signed-in user; sortOrder keeps the server's order.
 */
public class FutureLeaveItem extends DetectableChangeEntity {
    public String id;
    public String type;
    public Date startDate;
    public Date endDate;
    public Double numberOfDays;
    public Double numberOfHours;
    public TimeOffStatusType approvalStatus;
    public int sortOrder;

    @Override
    public boolean equals(Object o) {
        return o instanceof FutureLeaveItem && id != null && id.equals(((FutureLeaveItem) o).id);
    }

    @Override
    public int hashCode() {
        // Without an id the hash falls back to object identity, which fits equals, since such an
        // item matches nothing.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
