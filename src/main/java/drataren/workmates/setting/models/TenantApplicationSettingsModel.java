/*
 * Serializable on/off switches, one per application, all false by default. SettingsModel and
 * TenantSettingsModel read them through null-checked helpers, and SettingHelper combines several
 * to decide what shows.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

/**
 * Which applications of the suite the tenant has turned on.
 */
public class TenantApplicationSettingsModel implements Serializable {
    public boolean isWorkmatesEnabled;
    public boolean isPeopleEnabled;
    public boolean isOnboardEnabled;
    public boolean isOffboardEnabled;
    public boolean isAssetEnabled;
    public boolean isBenefitEnabled;
    public boolean isTimeOffEnabled;
    public boolean isKudosEnabled;
    public boolean isKudosWithRewardsEnabled;
    public boolean isSpendingLimitEnabled;
}
