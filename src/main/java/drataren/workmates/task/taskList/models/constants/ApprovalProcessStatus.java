/*
 * Approval states as Gson maps them. Each constant is written in its capitalised form and is also
 * read from the listed alternates, for example Canceled for CANCELLED.
 */
package drataren.workmates.task.taskList.models.constants;

import com.google.gson.annotations.SerializedName;

public enum ApprovalProcessStatus {
    @SerializedName(value = "Pending", alternate = {"PENDING"})
    PENDING,
    @SerializedName(value = "Partial", alternate = {"PARTIAL"})
    PARTIAL,
    @SerializedName(value = "Approved", alternate = {"APPROVED"})
    APPROVED,
    @SerializedName(value = "Denied", alternate = {"DENIED"})
    DENIED,
    @SerializedName(value = "Cancelled", alternate = {"CANCELLED", "Canceled"})
    CANCELLED
}
