/*
 * Builds the bottom navigation tabs once from tenant settings: it inflates one of two menu
 * resources, then removes tabs according to the subscription plan, the user's security role, the
 * people visibility rule and whether chat is enabled. It also records which tab counts as the
 * first one, so callers can check whether that tab is selected.
 */
package drataren.workmates.home;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;

public class BottomNavBar extends BottomNavigationView {


    /**
     * Set at the end of setTabs so later calls return early and the menu is not inflated a second
     * time on top of the existing items.
     */
    private boolean isTabsSet;
    /**
     * Holds the id of the tab treated as first: the feed tab for a workmate tenant, the dashboard
     * tab otherwise; stays 0 until setTabs has run.
     */
    private int _firstMenuId;

    public BottomNavBar(@NonNull Context context) {
        super(context);
    }

    public BottomNavBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this only after the settings are loaded, because the choice of menu and the removals
     * are made only once; settingsModel must not be null, since its fields are read straight away.
     */
    public void setTabs(TenantSettingsModel settingsModel) {
        if (isTabsSet)
            return;

        boolean isWmTenant = settingsModel.isWorkmateTenant();
        String plan = settingsModel.subscriptionPlan;
        int menuId = isWmTenant ? R.menu.menu_wm_tenant_plan : R.menu.menu_custom_tenant_plan_wm_enabled;
        _firstMenuId = isWmTenant ? R.id.action_feed : R.id.action_dashboard;
        inflateMenu(menuId);

        // A switch on a null String throws NullPointerException, so a missing plan is turned into
        // an empty string, which matches no case and keeps every tab from the inflated menu.
        if (plan == null)
            plan = "";

        // Plans other than the four named here leave the menu as inflated; for example "Custom"
        // with Workmates enabled removes nothing in this step.
        switch (plan) {
            case "Onboard":
            case "TrialOnboard":
                getMenu().removeItem(R.id.action_feed);
                break;
            case "Custom":
                if (!settingsModel.applicationSettings.isWorkmatesEnabled) {
                    getMenu().removeItem(R.id.action_feed);
                }
                break;
            case "Workmates":
                // On the Workmates plan only HR admins keep the Tasks tab
                if (AuthenticationStore.getUser().securityRole != SecurityRoleType.HrAdmin) {
                    getMenu().removeItem(R.id.action_tasks);
                }
                break;
        }

        // These two checks run for every plan after the switch, so the people and inbox tabs can
        // be removed in addition to any plan-based removal.
        if (!PeopleHelper.showPeople()) {
            getMenu().removeItem(R.id.action_people);
        }

        if (!SettingStore.instance.isChatEnabled()) {
            getMenu().removeItem(R.id.action_inbox);
        }

        isTabsSet = true;
    }

    /**
     * Compares the bottom bar's current selection with the stored first tab id; before setTabs has
     * run this compares against 0.
     */
    public boolean isSelectedFirstMenuId() {
        return this.getSelectedItemId() == _firstMenuId;
    }

    public int getFirstMenuId() {
        return _firstMenuId;
    }


    
}
