/*
 * Serializable tenant settings: boolean feature and display switches, a subscription plan string,
 * and nested application and administrator settings. Every boolean starts false, and the string
 * and both nested objects start null until assigned or deserialized.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class NewTenantSettingModel implements Serializable {
    public boolean areSocialNetworksEnabled;
    public boolean isChatEnabled;
    public boolean isMessagingEnabled;
    public boolean isEmployeeSkillSectionEnabled;
    public boolean isTestTenant;
    public String subscriptionPlan;
    public NewTenantApplicationSettingsModel applicationSettings;
    public NewAdministratorSettingModel administratorSettings;
    public boolean showDirectory;
    public boolean isHomepageEnabled;
    public boolean isDashboardEnabled;
    public boolean isWorkmatesStaticPostStyleEnabled;
    public boolean isTimeOffTrackingByDay;
    public boolean isSpotlightEnabled;
    public boolean isTimeOffBalanceTrackingEnabled;
    public boolean showCompanyNetwork;
    public boolean allowOverlappingRequest;
    public boolean enableTimeFrameEdit;
}
