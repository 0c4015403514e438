package drataren.workmates.setting.models;

import java.io.Serializable;

/**
 * Push notification switches; the task ones are sent and read as "true"/"false" text.
 */
public class PushSettingsModel implements Serializable {
    public boolean comments;
    public boolean chats;
    public boolean reactions;
    public boolean mentions;
    public String updatedTaskStatus;
    public String newTasks;
    public String dueSoonReminders;
}
