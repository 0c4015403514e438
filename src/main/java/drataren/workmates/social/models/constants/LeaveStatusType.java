/*
 * Availability statuses, each with a numeric code from getValue. Gson reads every status except
 * NoStatus from either its number as a string or its constant name; NoStatus carries no
 * annotation, so Gson maps it only by the name NoStatus.
 */
package drataren.workmates.social.models.constants;

import com.google.gson.annotations.SerializedName;

public enum LeaveStatusType {
    NoStatus(0),

    @SerializedName(value = "1", alternate = {"Available"})
    Available(1),

    @SerializedName(value = "2", alternate = {"OutOfOffice"})
    OutOfOffice(2),

    @SerializedName(value = "3", alternate = {"Sick"})
    Sick(3),

    @SerializedName(value = "4", alternate = {"BusinessTrip"})
    BusinessTrip(4),

    @SerializedName(value = "5", alternate = {"Remote"})
    Remote(5),

    @SerializedName(value = "6", alternate = {"Vacation"})
    Vacation(6),

    @SerializedName(value = "7", alternate = {"Parental"})
    Parental(7);

    private final int value;

    LeaveStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
