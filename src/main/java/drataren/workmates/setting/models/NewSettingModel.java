/*
 * Serializable root of a settings tree: tenant, feature, email, push and task parts, plus an
 * app-sound flag that defaults to on.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class NewSettingModel implements Serializable {
    public NewTenantSettingModel tenant;
    public FeatureSettingModelModel featurePermissions;
    public EmailSettingsModel email;
    public PushSettingsModel push;
    public TaskSettingModel task;
    public boolean soundsApp = true;
}
