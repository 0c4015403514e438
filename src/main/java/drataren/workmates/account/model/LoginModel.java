package drataren.workmates.account.model;

import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.setting.models.SettingsModel;

/**
 * What a sign-in loads: the session, the tenant settings and, when known, the core HR presence.
 */
public class LoginModel {
    public final AuthenticationModel authModel;
    public final SettingsModel settingsModel;
    public final CoreHrPresentAPIModel presentModel;

    public LoginModel(AuthenticationModel authModel, SettingsModel settingsModel, CoreHrPresentAPIModel presentModel) {
        this.authModel = authModel;
        this.settingsModel = settingsModel;
        this.presentModel = presentModel;
    }
}
