package drataren.workmates.setting.models;

import java.io.Serializable;

/**
 * When task due-soon reminders go out: a 24-hour "HH:mm:ss" time and the days as a bit set
 * (Monday 1 ... Sunday 64) in decimal text.
 */
public class TaskSettingModel implements Serializable {
    public String dueSoonReminderNotificationTime;
    public String dueSoonRepeatedReminderRepeatedDays;
}
