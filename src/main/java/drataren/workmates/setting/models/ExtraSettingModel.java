package drataren.workmates.setting.models;

import java.io.Serializable;

/**
 * Settings read from the same response as SettingsModel but kept apart from it.
 */
public class ExtraSettingModel implements Serializable {
    public ExtraTenantSettingModel tenant = new ExtraTenantSettingModel();
    public FeatureSettingModelModel featurePermissions = new FeatureSettingModelModel();
}
