/*
 * Gson reads and writes these statuses as the JSON strings Completed, Incomplete, Canceled and
 * Deleted.
 */
package drataren.workmates.kotlin.wallet.model

import com.google.gson.annotations.SerializedName

enum class TransactionStatusType {
    @SerializedName("Completed")
    COMPLETED, // 0
    @SerializedName("Incomplete")
    INCOMPLETE, // 1
    @SerializedName("Canceled")
    CANCELED, //2
    @SerializedName("Deleted")
    DELETED // 3
}
