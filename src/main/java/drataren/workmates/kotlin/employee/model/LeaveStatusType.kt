/*
 * Defines leave states, each carrying an integer code. Gson uses the code as a string for the
 * primary name and also accepts the constant's name, so "6" and "Vacation" both read as Vacation.
 * The declaration order does not follow the codes.
 */
package drataren.workmates.kotlin.employee.model

import com.google.gson.annotations.SerializedName

enum class LeaveStatusType(val value:Int) {
    @SerializedName(value ="3", alternate = ["Sick"])
    Sick(3),
    @SerializedName(value ="5", alternate = ["Remote"])
    Remote(5),
    @SerializedName(value = "6", alternate = ["Vacation"])
    Vacation(6),
    @SerializedName(value = "7", alternate = ["Parental"])
    Parental(7),
    @SerializedName(value = "1", alternate = ["Available"])
    Available(1),
    @SerializedName(value = "2", alternate = ["OutOfOffice"])
    OutOfOffice(2),
    @SerializedName(value ="4", alternate = ["BusinessTrip"])
    BusinessTrip(4)
}
