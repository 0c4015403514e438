/*
 * Serializable tenant switches for time off and employee profiles, with an administrator part
 * created up front so it starts non-null.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class ExtraTenantSettingModel implements Serializable {
    public boolean enableTimeFrameEdit;
    public boolean isTimeOffTrackingByDay;
    public boolean allowOverlappingRequest;
    public boolean isEmployeeSkillSectionEnabled;
    public ExtraAdministratorSettingModel administratorSettings = new ExtraAdministratorSettingModel();
}
