/*
 * Holds one time-off type's balance in days and hours for each category, and takes its identity
 * from typeId alone, so a refreshed copy of the same type matches the old row while its amounts
 * may differ.
 */
package drataren.workmates.timeOff.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * The balance of one time-off type; boxed values are null when the server leaves them out.
 */
public class BalanceItem extends DetectableChangeEntity {
    public String typeId;
    public String type;
    public Double availableDays;
    public Double availableHours;
    public Double usedDays;
    public Double usedHours;
    public Double pendingDays;
    public Double pendingHours;
    public Double approvedForFutureUseDays;
    public Double approvedForFutureUseHours;

    @Override
    public boolean equals(Object o) {
        // Two items are equal only when both have the same non-null typeId; an item without a
        // typeId equals nothing, not even itself.
        return o instanceof BalanceItem && typeId != null && typeId.equals(((BalanceItem) o).typeId);
    }

    @Override
    public int hashCode() {
        return typeId != null ? typeId.hashCode() : System.identityHashCode(this);
    }
}
