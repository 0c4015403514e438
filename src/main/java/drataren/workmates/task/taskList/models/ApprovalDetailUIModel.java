package drataren.workmates.task.taskList.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

/**
 * One approval entry with the person who gave it (null when unknown).
 */
public class ApprovalDetailUIModel extends DetectableChangeEntity {
    public ApprovalDetail detail;
    public People approver;

    public ApprovalDetailUIModel(ApprovalDetail detail, People approver) {
        this.detail = detail;
        this.approver = approver;
    }
}
