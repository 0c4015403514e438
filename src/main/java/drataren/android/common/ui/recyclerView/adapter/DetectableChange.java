package drataren.android.common.ui.recyclerView.adapter;

import java.util.Date;

/**
 * An item whose content is compared by the time it last changed.
 */
public interface DetectableChange {
    Date getLastChanged();
}
