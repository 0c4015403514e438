/*
 * Watches the tenant settings and keeps a copy of them in the pref_settings shared preferences.
 * settingsSubscriber, returned from setupSubscribers, syncs with GetSettingsAction and reads from
 * SettingStore. A new model is handled only for an authenticated user whose tenant has a
 * subscription plan. When no isWorkmatesEnabled key is stored yet, the model is saved directly;
 * otherwise it is compared with the stored values, and any difference opens an account-updated
 * dialog whose callback saves the new values and logs out.
 */
package drataren.workmates.shared.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.AuthStore;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class SettingsObserverActivity extends ProcessActivity {
    /**
     * Null until onCreateContentView runs; while it is null, onDataChanging stores nothing and
     * setSettings returns early.
     */
    protected SharedPreferences sharedPreferences;

    public DataView settingsSubscriber = new DataView<SettingsModel>() {
        @Override
        protected ActionBase onSyncData() {
            return new GetSettingsAction();
        }

        @Override
        protected Observable<SettingsModel> createDataSource() {
            return SettingStore.instance.settingModel(true);
        }

        @Override
        protected void onDataChanging(SettingsModel settings) {
            if (AuthenticationStore.isAuthenticated() && SettingStore.instance.hasSubscriptionPlan()) {
                // The isWorkmatesEnabled key marks that settings were saved before. Without it,
                // this model becomes the stored baseline and no comparison is made.
                if(sharedPreferences != null && sharedPreferences.contains("isWorkmatesEnabled")){
                    if (isSettingsChanged(settings)) {
                        UIHelper.showAccountTerminatedDialogLogout(SettingsObserverActivity.this, "Your company's account has been updated. Please log into the app again to continue using it.", new Delegate<Boolean>() {
                            @Override
                            public void execute(Object sender, Boolean args) {
                                // The API token is read before processLogOut and written back
                                // after it, so it is still set once logout finishes. The new
                                // settings are saved first, so the next comparison starts from
                                // them.
                                String apiToken = AuthStore.Companion.getInstance().getApiToken();
                                setSettings(settings);
                                AuthenticationStore.processLogOut();
                                AuthStore.Companion.getInstance().setApiToken(apiToken);
                            }
                        });
                    }
                }
                else{
                    setSettings(settings);
                }
            }
        }
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // This single subscriber is the only one registered for the activity.
        return new SubscriptionInfo[]{ this.settingsSubscriber };
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState){
        super.onCreateContentView(savedInstanceState);
        sharedPreferences = getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
    }

    protected void onSettingChanged(SettingsModel settings){
    }

    /**
     * Writes all eleven values through one editor and applies them asynchronously. The keys must
     * match those read in isSettingsChanged and hasChanged.
     */
    private void setSettings(SettingsModel settings){
        if(sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tenantplan", settings.tenant.subscriptionPlan);
        editor.putBoolean("isPeopleEnabled", settings.tenant.applicationSettings.isPeopleEnabled);
        editor.putBoolean("isWorkmatesEnabled", settings.tenant.applicationSettings.isWorkmatesEnabled);
        editor.putBoolean("isOnboardEnabled", settings.tenant.applicationSettings.isOnboardEnabled);
        editor.putBoolean("isOffboardEnabled", settings.tenant.applicationSettings.isOffboardEnabled);
        editor.putBoolean("isAssetEnabled", settings.tenant.applicationSettings.isAssetEnabled);
        editor.putBoolean("isBenefitEnabled", settings.tenant.applicationSettings.isBenefitEnabled);
        editor.putBoolean("isTimeOffEnabled", settings.tenant.applicationSettings.isTimeOffEnabled);
        editor.putBoolean("isChatEnabled", settings.tenant.isChatEnabled);
        editor.putBoolean("isHomepageEnabled", settings.tenant.isHomepageEnabled);
        editor.putBoolean("isDashboardEnabled", settings.tenant.isDashboardEnabled);

        editor.apply();
    }

    /**
     * Returns true at the first value that differs. The seven application flags and chat are
     * compared against a default of false, so a missing key counts as false: for example,
     * isAssetEnabled true with no stored key reports a change.
     */
    private boolean isSettingsChanged(SettingsModel settings){
        TenantSettingsModel tenantSettings = settings.tenant;
        TenantApplicationSettingsModel me = tenantSettings.applicationSettings;
        if (me.isWorkmatesEnabled != sharedPreferences.getBoolean("isWorkmatesEnabled", false))
            return true;

        if (me.isPeopleEnabled != sharedPreferences.getBoolean("isPeopleEnabled", false))
            return true;

        if (me.isOnboardEnabled != sharedPreferences.getBoolean("isOnboardEnabled", false))
            return true;

        if (me.isOffboardEnabled != sharedPreferences.getBoolean("isOffboardEnabled", false))
            return true;

        if (me.isAssetEnabled != sharedPreferences.getBoolean("isAssetEnabled", false))
            return true;

        if (me.isBenefitEnabled != sharedPreferences.getBoolean("isBenefitEnabled", false))
            return true;

        if (me.isTimeOffEnabled != sharedPreferences.getBoolean("isTimeOffEnabled", false))
            return true;

        // The plan is compared with equals against the stored string, so a missing stored plan
        // (null) against any non-null plan counts as changed.
        if (!settings.tenant.subscriptionPlan.equals(sharedPreferences.getString("tenantplan", null)))
            return true;

        if(settings.tenant.isChatEnabled != sharedPreferences.getBoolean("isChatEnabled", false))
            return true;

        // Dashboard and homepage go through hasChanged, which ignores keys that were never stored.
        if(hasChanged("isDashboardEnabled", tenantSettings.isDashboardEnabled))
            return true;

        if(hasChanged("isHomepageEnabled", tenantSettings.isHomepageEnabled))
            return true;

        return false;
    }

    /**
     * An absent key returns false instead of comparing against a default; for example, value true
     * with no stored key gives false, while a stored false gives true.
     */
    private boolean hasChanged(String key, boolean value){
        if(!sharedPreferences.contains(key))
            return false;

        boolean booleanVal = sharedPreferences.getBoolean(key, false);
        return booleanVal != value;
    }
}
