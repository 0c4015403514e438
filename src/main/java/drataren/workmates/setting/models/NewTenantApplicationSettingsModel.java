/*
 * Serializable set of per-tenant feature switches, one boolean per application area; each stays
 * false unless set on construction or restored by deserialization.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class NewTenantApplicationSettingsModel implements Serializable {
    public boolean isWorkmatesEnabled;
    public boolean isAssetEnabled;
    public boolean isGiftCardEnabled;
    public boolean isKudosEnabled;
    public boolean isPeopleEnabled;
    public boolean isTimeOffEnabled;
    public boolean isTransferPointEnabled;
    public boolean isBenefitEnabled;
    public boolean isOnboardEnabled;
    public boolean isOffboardEnabled;
    public boolean isCustomRewardEnabled;
    public boolean isKudosWithRewardsEnabled;
    public boolean isSpendingLimitEnabled;
}
