/*
 * Configures the generic filter dialog with three channel-type entries (open, closed, secret),
 * each keyed by the `toString()` of its `GroupType`.
 */
package drataren.workmates.group.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.shared.ui.dialog.FilterDialog;

public class GroupFilterDialog extends FilterDialog {
    //*****************************************************************
    // LIFE CYCLE
    //*****************************************************************

    public GroupFilterDialog(Context context) {
        super(context);

        // Entries are shown in the order added. The third argument is the key that apply listeners
        // read, while the second is display text only.
        List<Filter> filters = new ArrayList<>();
        //init list of type
        filters.add(new Filter(
                R.drawable.ic_unlock,
                "Open Channels",
                GroupType.Open.toString())
        );
        filters.add(new Filter(
                R.drawable.ic_lock,
                "Closed Channels",
                GroupType.Closed.toString())
        );
        filters.add(new Filter(
                R.drawable.ic_not_see,
                "Secret Channels",
                GroupType.Secret.toString())
        );

        setTitle("Channel Types");
        setFilters(filters);
    }
}
