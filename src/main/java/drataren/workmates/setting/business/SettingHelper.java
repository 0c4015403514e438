package drataren.workmates.setting.business;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import drataren.android.network.HttpResult;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

/**
 * Rules that decide, from the tenant's settings, which parts of the app show.
 */
public class SettingHelper {
    public static final String KUDOS_PLAN = "Kudos";

    public static boolean isKudosTenant(TenantSettingsModel tenant) {
        return tenant != null && StringHelper.equals(tenant.subscriptionPlan, KUDOS_PLAN);
    }

    /**
     * The Workmates and Kudos plans have the social part; other plans have it when the Workmates
     * application is turned on.
     */
    public static boolean hasWorkmates(TenantSettingsModel tenant) {
        return tenant != null && (tenant.isWorkmateTenant() || isKudosTenant(tenant) || tenant.isWorkmatesEnabled());
    }

    public static boolean hasWorkmates() {
        return hasWorkmates(SettingStore.instance.getSettingsModel().tenant);
    }

    public static boolean showPost(TenantSettingsModel tenant) {
        return hasWorkmates(tenant);
    }

    /**
     * Tasks show on every plan except the social ones, where they show when an application that
     * gives tasks (onboarding, offboarding, assets, benefits, time off) is turned on.
     */
    public static boolean showTask(TenantSettingsModel tenant) {
        if (tenant == null)
            return false;
        TenantApplicationSettingsModel apps = tenant.applicationSettings;
        return !(tenant.isWorkmateTenant() || isKudosTenant(tenant)) || (apps != null && (apps.isOnboardEnabled
                || apps.isOffboardEnabled || apps.isAssetEnabled || apps.isBenefitEnabled || apps.isTimeOffEnabled));
    }

    public static boolean showHomePage(SettingsModel model) {
        return model != null && model.tenant != null && model.tenant.isHomepageEnabled;
    }

    /**
     * Who is out comes from time off when the tenant tracks it, else from leave statuses posted
     * in the social part.
     */
    public static boolean showPeopleOut() {
        return SettingStore.instance.getSettingsModel().isTimeOffEnabled() || hasWorkmates();
    }

    public static boolean isTestTenant(SettingsModel model) {
        return model != null && model.tenant != null && model.tenant.isTestTenant;
    }

    public static boolean isSpotlightEnabled(TenantSettingsModel tenant) {
        return tenant != null && tenant.isSpotlightEnabled;
    }

    public static boolean isTimeOffBalanceTrackingEnabled() {
        TenantSettingsModel tenant = SettingStore.instance.getSettingsModel().tenant;
        return tenant != null && tenant.isTimeOffBalanceTrackingEnabled;
    }

    /**
     * Gets the calendar's web address, then a signed-in request to it.
     */
    public static Observable<WebRequest> getCalendarRequest() {
        return NetworkHelper.rxNetwork.get(WebApiUrl.getCalendarUrl())
                .flatMap((HttpResult<String> result) -> {
                    String url = result.isSuccess() ? JsonHelper.getJsonValue(result.data, "url") : null;
                    return StringHelper.isEmpty(url)
                            ? Observable.just(new WebRequest(null, null, NetworkHelper.getError(result)))
                            : WebRequestHelper.obsCookieRequest(url);
                });
    }

    /**
     * @param hourOfDay 0-23
     */
    public static String getMeridian(int hourOfDay) {
        return hourOfDay < 12 ? "AM" : "PM";
    }

    /**
     * The 12-hour clock hour, two digits: 0 gives "12", 13 gives "01".
     */
    public static String getSettingHourFormat(int hourOfDay) {
        int hour = hourOfDay % 12;
        return String.format("%02d", hour == 0 ? 12 : hour);
    }

    public static void playSentMessage(Context context) {
        if (!SettingStore.instance.getSoundOn())
            return;

        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null)
            ringtone.play();
    }
}
