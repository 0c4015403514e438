/*
 * Serializable pair of email switches, held in SettingsModel's email field.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class EmailSettingsModel implements Serializable {
    public boolean feedNotifications;
    public boolean weeklyDigest;
}
