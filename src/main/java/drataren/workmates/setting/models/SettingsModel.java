/*
 * Serializable settings whose tenant, push and email parts are created up front, while task starts
 * null until set and sound starts on. Both helpers read a tenant application switch and return
 * false whenever tenant or its application settings are null.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

/**
 * The signed-in user's settings and the tenant's, as SettingStore keeps them.
 */
public class SettingsModel implements Serializable {
    public TenantSettingsModel tenant = new TenantSettingsModel();
    public PushSettingsModel push = new PushSettingsModel();
    public EmailSettingsModel email = new EmailSettingsModel();
    public TaskSettingModel task;
    public boolean soundsApp = true;

    public boolean isTimeOffEnabled() {
        return tenant != null && tenant.applicationSettings != null && tenant.applicationSettings.isTimeOffEnabled;
    }

    public boolean isKudosWithRewards() {
        return tenant != null && tenant.applicationSettings != null && tenant.applicationSettings.isKudosWithRewardsEnabled;
    }
}
