package drataren.workmates.timeOff.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.timeOff.model.TimeOffTypeItem;

/**
 * Lets the user pick the time-off types whose requests are shown.
 */
public class TimeOffTypeFilterDialog extends FilterDialog {
    public TimeOffTypeFilterDialog(Context context) {
        super(context);
    }

    /**
     * Binds only once; a null list does nothing, so a later list can still bind.
     */
    public void bindFilter(List<TimeOffTypeItem> types) {
        if (types == null || filterContentView.getChildCount() > 0)
            return;

        List<Filter> filters = new ArrayList<>();
        for (TimeOffTypeItem type : types) {
            filters.add(new Filter(0, type.typeName, type.typeId));
        }
        addFilters(filters);
    }
}
