/*
 * Fills the shared status filter dialog with applicant statuses grouped by type: each distinct
 * type gets a header and then its entries, with types in the order they first appear.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.ApplicantType;
import drataren.workmates.shared.ui.dialog.FilterDialog;

public class ApplicantFilterDialog extends FilterDialog {
    //region Constructors
    public ApplicantFilterDialog(Context context) {
        super(context);
        setTitle("Statuses");
    }
    //endregion

    //region Binding Methods
    public void bindFilter(List<ApplicantStatus> statuses) {
        // Binds only once. A null list, or a dialog that already has rows, is ignored, so later
        // status emissions add no duplicates.
        if (statuses == null || filterContentView.getChildCount() > 0)
            return;

        List<ApplicantStatus> dataSourse = new ArrayList<>(statuses);

        while (dataSourse.size() > 0) {
            String groupName = null;
            List<Filter> filters = new ArrayList<>();
            ApplicantType type = dataSourse.get(0).type;
            List<ApplicantStatus> typeStatuses = new ArrayList<>();

            for(ApplicantStatus status : dataSourse) {
                // Types are compared with ==. The header text is the typeName of the last status
                // in the group.
                if (type == status.type) {
                    typeStatuses.add(status);
                    groupName = status.typeName;
                    Filter filter = new Filter(0, status.title, status.id);
                    filters.add(filter);
                }
            }
            // Dropping the collected group shrinks the copy until the loop ends. For example,
            // types A, B, A give group A with two entries, then group B.
            dataSourse.removeAll(typeStatuses);

            addGroupFilter(groupName);
            addFilters(filters);
        }
    }
    //endregion
}
