/*
 * Reminder units for Gson. When reading, each constant accepts its singular, upper-case and plural
 * spellings; it is written in the singular form that getDescription also returns.
 */
package drataren.workmates.task.taskList.models.constants;

import com.google.gson.annotations.SerializedName;

/**
 * Unit of a task reminder or repetition.
 */
public enum NotificationType {
    @SerializedName(value = "Day", alternate = {"DAY", "Days"})
    DAY("Day"),
    @SerializedName(value = "Week", alternate = {"WEEK", "Weeks"})
    WEEK("Week"),
    @SerializedName(value = "Month", alternate = {"MONTH", "Months"})
    MONTH("Month");

    private final String description;

    NotificationType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
