/*
 * Holds the approve, deny and cancel permissions plus any validation messages for an approval
 * task.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.List;

public class ApprovalTaskOption implements Serializable {
    public boolean canApprove;
    public boolean canDeny;
    public boolean canCancel;
    public List<String> validationErrors;
}
