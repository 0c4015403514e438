/*
 * A time-off type with its id, name, available days and hours (boxed, so they may be null),
 * temporal tracking type and edit and active flags; it extends DetectableChangeEntity from the
 * recycler-view adapter helpers.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.timeOff.model.constant.TrackingType;

public class TimeOffTypeItem extends DetectableChangeEntity implements Serializable {
    public String typeId;
    public String typeName;
    public Double availableDays;
    public Double availableHours;

    public TrackingType temporalTrackingType;
    public boolean enableTimeFrameEdit;
    public boolean isActive;
}
