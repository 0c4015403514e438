/*
 * Lists the applications a task can come from. Gson reads and writes each constant by its
 * SerializedName, while the description holds a display label.
 */
package drataren.workmates.task.taskList.models.constants;

import com.google.gson.annotations.SerializedName;

/**
 * The application a task comes from. getDescription() without spaces is the server's name.
 */
public enum ApplicationType {
    @SerializedName("TimeOff")
    TIME_OFF("Time Off"),
    @SerializedName("Kudos")
    KUDOS("Kudos"),
    @SerializedName("People")
    PEOPLE("People"),
    @SerializedName("Onboard")
    ON_BOARD("Onboard"),
    @SerializedName("Benefits")
    BENEFITS("Benefits"),
    @SerializedName("Assets")
    ASSETS("Assets"),
    @SerializedName("Offboard")
    OFF_BOARD("Offboard"),
    /**
     * The constant name PE differs from its wire name. Gson uses Perform both when reading and
     * writing, and getDescription returns the same text.
     */
    @SerializedName("Perform")
    PE("Perform");

    private final String description;

    ApplicationType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
