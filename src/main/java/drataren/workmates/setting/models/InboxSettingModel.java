package drataren.workmates.setting.models;

import java.io.Serializable;

/**
 * Inbox notification switches of the chat service.
 */
public class InboxSettingModel implements Serializable {
    public boolean push = true;
    public boolean email = true;
}
