/*
 * Persisted JSON state of SettingStore, starting with an empty SettingModel.
 */
package drataren.workmates.kotlin.setting.store

import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.setting.model.SettingModel

class SettingState : IJsonState
{
    var settings = SettingModel()
}
