/*
 * Adds two boolean flags to the administrator settings it extends.
 */
package drataren.workmates.setting.models;

public class NewAdministratorSettingModel extends AdministratorSettingModel {
    public boolean isGiphyEnabled;
    public boolean isFeelingEnabled;
}
