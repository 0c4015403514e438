/*
 * Downloads the full settings payload and spreads it over three places: a SettingsModel and an
 * ExtraSettingModel kept in the Java SettingStore state, and a smaller SettingModel given to the
 * Kotlin SettingStore singleton. After those updates it starts SyncActiveReaction. It then copies
 * three derived flags from the Java store into the Kotlin store's companion. That order matters:
 * the reaction and the copied flags depend on the settings written just before them.
 * OnlineRetryAction supplies the retry behaviour around backgroundExecutor.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.stores.StoreBase;
import drataren.workmates.kotlin.feed.action.SyncActiveReaction;
import drataren.workmates.kotlin.setting.model.AdministratorSettingModel;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.model.TenantApplicationSettingModel;
import drataren.workmates.kotlin.setting.model.TenantSettingModel;
import drataren.workmates.setting.models.ExtraAdministratorSettingModel;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.ExtraTenantSettingModel;
import drataren.workmates.setting.models.FeatureSettingModelModel;
import drataren.workmates.setting.models.NewSettingModel;
import drataren.workmates.setting.models.NewTenantSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class GetSettingsAction extends OnlineRetryAction<SettingStore.State, NewSettingModel> {

    @Override
    protected Observable<NewSettingModel> backgroundExecutor() {
        String url = WebApiUrl.getSettingsUrl();
        // A single GET to the settings URL, with the JSON mapped straight onto NewSettingModel.
        return NetworkHelper.rxNetwork.get(NewSettingModel.class, url, null);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, NewSettingModel data) {
        // A null payload returns before any store is touched, so every earlier setting stays in
        // place.
        if (data == null) return;

        // The main model copies the task, push, email and sound sections as they are. Its tenant
        // part is rebuilt by _addTenantSetting.
        SettingsModel model = new SettingsModel();
        model.task = data.task;
        model.push = data.push;
        model.email = data.email;
        model.soundsApp = data.soundsApp;
        model.tenant = _addTenantSetting(data.tenant);

        // All four nested objects are created here, so later reads of the extra model never meet a
        // missing section.
        ExtraSettingModel extraModel = new ExtraSettingModel();
        extraModel.tenant = new ExtraTenantSettingModel();
        extraModel.featurePermissions = new FeatureSettingModelModel();
        extraModel.tenant.administratorSettings = new ExtraAdministratorSettingModel();
        // Each flag uses && so it falls back to false when its parent section is absent. For
        // example, if data.tenant is null, enableTimeFrameEdit becomes false.
        extraModel.tenant.enableTimeFrameEdit = data.tenant != null && data.tenant.enableTimeFrameEdit;
        extraModel.tenant.isTimeOffTrackingByDay = data.tenant != null && data.tenant.isTimeOffTrackingByDay;
        extraModel.tenant.allowOverlappingRequest = data.tenant != null && data.tenant.allowOverlappingRequest;
        extraModel.tenant.isEmployeeSkillSectionEnabled = data.tenant != null && data.tenant.isEmployeeSkillSectionEnabled;
        extraModel.featurePermissions.areTerminatedEmployeesVisible = data.featurePermissions != null && data.featurePermissions.areTerminatedEmployeesVisible;
        // The Giphy flag needs both tenant and tenant.administratorSettings to be present. If
        // either is missing, it is false.
        extraModel.tenant.administratorSettings.isGiphyEnabled = data.tenant != null && data.tenant.administratorSettings != null && data.tenant.administratorSettings.isGiphyEnabled;

        // Both models are handed to the same state passed to this method, which belongs to
        // SettingStore.instance.
        state.updateExtraModel(extraModel);

        state.updateModel(model);

        // The Kotlin-side model carries only a subset of the payload: subscription plan, homepage,
        // static post style, feeling, and four application flags (gift card, workmates, custom
        // reward, transfer point).
        SettingModel oldModel = new SettingModel();
        TenantSettingModel tenantModel = new TenantSettingModel();
        tenantModel.setSubscriptionPlan(data.tenant.subscriptionPlan);
        tenantModel.setHomepageEnabled(data.tenant.isHomepageEnabled);
        tenantModel.setWorkmatesStaticPostStyleEnabled(data.tenant.isWorkmatesStaticPostStyleEnabled);
        AdministratorSettingModel administratorSetting = new AdministratorSettingModel();
        administratorSetting.setFeelingEnabled(data.tenant.administratorSettings.isFeelingEnabled);
        TenantApplicationSettingModel tenantApplicationSetting = new TenantApplicationSettingModel();
        tenantApplicationSetting.setGiftCardEnabled(data.tenant.applicationSettings.isGiftCardEnabled);
        tenantApplicationSetting.setWorkmatesEnabled(data.tenant.applicationSettings.isWorkmatesEnabled);
        tenantApplicationSetting.setCustomRewardEnabled(data.tenant.applicationSettings.isCustomRewardEnabled);
        tenantApplicationSetting.setTransferPointEnabled(data.tenant.applicationSettings.isTransferPointEnabled);
        tenantModel.setApplicationSettings(tenantApplicationSetting);
        tenantModel.setAdministratorSettings(administratorSetting);
        oldModel.setTenant(tenantModel);

        // The Kotlin store is reached through its companion singleton, not through this action's
        // getStore.
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(oldModel);
        // the reactions need these settings (SyncActiveReaction.isValid): after a first sign-in they come only now
        new SyncActiveReaction().start();
        // The three flags are read back from SettingStore.instance, the store this action updates.
        // Because they are read after updateExtraModel and updateModel, they reflect this
        // response.
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setSkillEnabled(SettingStore.instance.isSkillEnabled());
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setTimeOffEnabled(SettingStore.instance.isTimeOffEnabled());
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setWorkmatesTenant(SettingStore.instance.isWorkmateTenant());
    }

    /**
     * Copies the flat tenant flags one by one. The nested applicationSettings and
     * administratorSettings are built only when the payload includes them. Otherwise they stay as
     * TenantSettingsModel initializes them.
     */
    private TenantSettingsModel _addTenantSetting(NewTenantSettingModel data) {
        TenantSettingsModel model = new TenantSettingsModel();
        model.isTestTenant = data.isTestTenant;

        model.showDirectory = data.showDirectory;
        model.isChatEnabled = data.isChatEnabled;
        model.subscriptionPlan = data.subscriptionPlan;

        model.isHomepageEnabled = data.isHomepageEnabled;
        model.isDashboardEnabled = data.isDashboardEnabled;
        model.isMessagingEnabled = data.isMessagingEnabled;
        model.isSpotlightEnabled = data.isSpotlightEnabled;

        model.showCompanyNetwork = data.showCompanyNetwork;
        model.areSocialNetworksEnabled = data.areSocialNetworksEnabled;
        model.isTimeOffBalanceTrackingEnabled = data.isTimeOffBalanceTrackingEnabled;

        // This copy keeps the kudos, spending, module and time-off flags. The gift card, custom
        // reward and transfer point flags go only to the Kotlin-side model built in
        // applyChangeOnBackground.
        if (data.applicationSettings != null) {
            model.applicationSettings = new TenantApplicationSettingsModel();
            model.applicationSettings.isKudosEnabled = data.applicationSettings.isKudosEnabled;
            model.applicationSettings.isKudosWithRewardsEnabled = data.applicationSettings.isKudosWithRewardsEnabled;
            model.applicationSettings.isSpendingLimitEnabled = data.applicationSettings.isSpendingLimitEnabled;

            model.applicationSettings.isWorkmatesEnabled = data.applicationSettings.isWorkmatesEnabled;
            model.applicationSettings.isOnboardEnabled = data.applicationSettings.isOnboardEnabled;
            model.applicationSettings.isPeopleEnabled = data.applicationSettings.isPeopleEnabled;
            model.applicationSettings.isOffboardEnabled = data.applicationSettings.isOffboardEnabled;
            model.applicationSettings.isBenefitEnabled = data.applicationSettings.isBenefitEnabled;
            model.applicationSettings.isAssetEnabled = data.applicationSettings.isAssetEnabled;
            model.applicationSettings.isTimeOffEnabled = data.applicationSettings.isTimeOffEnabled;
        }

        if (data.administratorSettings != null) {
            // The fully qualified name is needed because the imported AdministratorSettingModel is
            // the Kotlin-side class with the same simple name.
            model.administratorSettings = new drataren.workmates.setting.models.AdministratorSettingModel();
            model.administratorSettings.isPageEnabled = data.administratorSettings.isPageEnabled;
            model.administratorSettings.isChannelEnabled = data.administratorSettings.isChannelEnabled;
            model.administratorSettings.isAnalyticEnabled = data.administratorSettings.isAnalyticEnabled;
            model.administratorSettings.isCompanyAnnouncementEnabled = data.administratorSettings.isCompanyAnnouncementEnabled;
        }

        return model;
    }
}
