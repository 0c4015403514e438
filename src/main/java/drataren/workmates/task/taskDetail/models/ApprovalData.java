/*
 * Immutable, serializable holder for an approval's comment, signature and action type, each set
 * once in the constructor.
 */
package drataren.workmates.task.taskDetail.models;

import java.io.Serializable;

public class ApprovalData implements Serializable
{
    public final String comment;
    public final String signature;
    public final String actionType;

    public ApprovalData(String comment, String signature, String actionType)
    {
        this.comment = comment;
        this.signature = signature;
        this.actionType = actionType;
    }
}
