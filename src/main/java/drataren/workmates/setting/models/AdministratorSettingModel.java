/*
 * Serializable set of four administrator switches, held by TenantSettingsModel, whose
 * isChannelEnabled reads one of them.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class AdministratorSettingModel implements Serializable {
    public boolean isPageEnabled;
    public boolean isChannelEnabled;
    public boolean isAnalyticEnabled;
    public boolean isCompanyAnnouncementEnabled;
}
