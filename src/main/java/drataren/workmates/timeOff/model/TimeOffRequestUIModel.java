/*
 * Wraps a request for the list with its type name and an optional request count, and takes over
 * the request's change time so the list can see when it was updated.
 */
package drataren.workmates.timeOff.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * A request row with its type name; totalRequest is the user's request count, when known.
 */
public class TimeOffRequestUIModel extends DetectableChangeEntity {
    public final String timeOffType;
    public final TimeOffRequestItem item;
    public Integer totalRequest;

    public TimeOffRequestUIModel(String timeOffType, TimeOffRequestItem item) {
        this.timeOffType = timeOffType;
        this.item = item;
        // Only a non-null lastChanged is copied; otherwise the value set by the base class stays.
        if (item != null && item.lastChanged != null) lastChanged = item.lastChanged;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash come from the wrapped item alone, so the type name and totalRequest
        // play no part, and a row without an item equals nothing.
        return o instanceof TimeOffRequestUIModel && item != null && item.equals(((TimeOffRequestUIModel) o).item);
    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : 0;
    }
}
