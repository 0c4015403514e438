/*
 * Fills the shared status filter dialog with job statuses as one flat list, each entry titled by
 * the status name and keyed by its id.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.shared.ui.dialog.FilterDialog;

public class JobFilterDialog extends FilterDialog {
    //region Constructors
    public JobFilterDialog(Context context) {
        super(context);
        setTitle("Statuses");
    }
    //endregion

    //region Binding Methods
    public void bindFilter(List<JobStatus> statuses) {
        // Binds only once. A null list, or a dialog that already has rows, is ignored.
        if (statuses == null || filterContentView.getChildCount() > 0)
            return;

        List<Filter> filters = new ArrayList<>();

        for (JobStatus status : statuses) {
            filters.add(new Filter(0, status.getName(), status.getId()));
        }

        addFilters(filters);
    }
    //endregion
}
