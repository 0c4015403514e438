/*
 * Pairs the settings model with the inbox switches in final fields, so both can be passed along as
 * one value.
 */
package drataren.workmates.setting.models;

public class SettingUIModel {
    public final SettingsModel settingsModel;
    public final InboxSettingModel inboxSettingModel;

    public SettingUIModel(SettingsModel settingsModel, InboxSettingModel inboxSettingModel) {
        this.settingsModel = settingsModel;
        this.inboxSettingModel = inboxSettingModel;
    }
}
