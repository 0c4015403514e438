/*
 * Serializable holder of one feature permission, kept in ExtraSettingModel.featurePermissions.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class FeatureSettingModelModel implements Serializable {
    public boolean areTerminatedEmployeesVisible;
}
