package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.io.Serializable;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;

/**
 * A model that records when it last changed; set lastChanged on every change.
 */
public abstract class DetectableChangeEntity implements DetectableChange, Serializable {
    public Date lastChanged = new Date();

    @Override
    public Date getLastChanged() {
        return lastChanged;
    }
}
