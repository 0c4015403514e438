/*
 * Serializable holder of one administrator switch, kept inside ExtraTenantSettingModel.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class ExtraAdministratorSettingModel implements Serializable {
    public boolean isGiphyEnabled;
}
