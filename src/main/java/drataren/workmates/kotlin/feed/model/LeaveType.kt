/*
 * Maps leave and availability states to numeric codes for Gson. Serialization writes the numeric
 * string, while reading accepts either that code or the constant's name.
 */
package drataren.workmates.kotlin.feed.model

import com.google.gson.annotations.SerializedName

enum class LeaveType {
    @SerializedName(value = "3", alternate = ["Sick"])
    Sick,

    @SerializedName(value = "5", alternate = ["Remote"])
    Remote,

    @SerializedName(value = "6", alternate = ["Vacation"])
    Vacation,

    @SerializedName(value = "7", alternate = ["Parental"])
    Parental,

    @SerializedName(value = "1", alternate = ["Available"])
    Available,

    @SerializedName(value = "2", alternate = ["OutOfOffice"])
    OutOfOffice,

    @SerializedName(value = "4", alternate = ["BusinessTrip"])
    BusinessTrip
}
