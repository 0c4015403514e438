/*
 * Whether an approval step asks for approval, a signature, or both.
 */
package drataren.workmates.task.taskDetail.models;

public enum ApprovalStepType {
    Approval,
    Signature,
    ApprovalAndSignature
}
