/*
 * Sorts approval entries by createdOn and inflates one task_approval_detail_item view per entry.
 */
package drataren.workmates.task.taskDetail.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;

/**
 * Approval entries, newest first.
 */
public class ApprovalDetailAdapter extends DetectChangesRecyclerAdapter<ApprovalDetailUIModel, ApprovalDetailHolder> {
    @Override
    protected int onSort(ApprovalDetailUIModel lhs, ApprovalDetailUIModel rhs) {
        // A missing createdOn on either side makes the pair compare as equal.
        if (lhs.detail.createdOn == null || rhs.detail.createdOn == null) return 0;
        // Comparing rhs to lhs reverses the natural order, so the entry with the later createdOn
        // sorts first.
        return rhs.detail.createdOn.compareTo(lhs.detail.createdOn);
    }

    @Override
    public ApprovalDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApprovalDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_approval_detail_item, parent, false));
    }
}
