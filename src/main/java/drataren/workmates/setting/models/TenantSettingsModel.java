/*
 * Serializable tenant settings: the plan name as text, feature switches, and application and
 * administrator parts created up front. The plan checks compare subscriptionPlan with the three
 * constants through StringHelper.equals. The other helpers return false when the part they read is
 * null, so callers need no null checks of their own.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * The tenant's plan and switches, as kept by SettingStore.
 */
public class TenantSettingsModel implements Serializable {
    /**
     * Plan checks compare subscriptionPlan against these names, so any other plan name makes all
     * three checks false.
     */
    public static final String WORKMATES_PLAN = "Workmates";
    public static final String ONBOARD_PLAN = "Onboard";
    public static final String TRIAL_ONBOARD_PLAN = "TrialOnboard";

    public String subscriptionPlan;
    public boolean isTestTenant;
    public boolean showDirectory;
    public boolean isChatEnabled;
    public boolean isMessagingEnabled;
    public boolean isHomepageEnabled;
    public boolean isDashboardEnabled;
    public boolean isSpotlightEnabled;
    public boolean showCompanyNetwork;
    public boolean areSocialNetworksEnabled;
    public boolean isTimeOffBalanceTrackingEnabled;
    public TenantApplicationSettingsModel applicationSettings = new TenantApplicationSettingsModel();
    public AdministratorSettingModel administratorSettings = new AdministratorSettingModel();

    public boolean isWorkmateTenant() {
        return StringHelper.equals(subscriptionPlan, WORKMATES_PLAN);
    }

    public boolean isOnboardTenant() {
        return StringHelper.equals(subscriptionPlan, ONBOARD_PLAN);
    }

    public boolean isTrialOnboardTenant() {
        return StringHelper.equals(subscriptionPlan, TRIAL_ONBOARD_PLAN);
    }

    public boolean isWorkmatesEnabled() {
        return applicationSettings != null && applicationSettings.isWorkmatesEnabled;
    }

    /**
     * Another plan that has the Workmates application turned on.
     */
    public boolean isNotWMTenantAndWMEnabled() {
        return !isWorkmateTenant() && isWorkmatesEnabled();
    }

    public boolean isChannelEnabled() {
        return administratorSettings != null && administratorSettings.isChannelEnabled;
    }
}
