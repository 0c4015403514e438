/*
 * Keeps the settings as a single JSON-backed state, reached through the one shared instance. Reads
 * take the model from the current state, and updateSettingModel replaces that model and saves the
 * state. When no state is loaded, reads give null and updates are dropped.
 */
package drataren.workmates.kotlin.setting.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.setting.model.SettingModel

class SettingStore private constructor() : JsonStore<SettingState>(true)
{
    companion object
    {
        // Plain flags on the companion, not part of the saved state.
        var skillEnabled    = false
        var isTimeOffEnabled  = false
        var isWorkmatesTenant = false

        val instance: SettingStore = SettingStore()
    }

    val settingModel : SettingModel?
        get()
        {
            val state = state
            return if (state == null) null else state.settings
        }

    fun updateSettingModel (model : SettingModel?)
    {
        // A null model is ignored, so callers cannot clear the settings this way.
        if(model == null) return
        val state = state
        state?.settings = (model)
        if (state != null)
            this.saveData(state)
    }

    override fun jsonClass(): Class<SettingState>
    {
        return SettingState::class.java
    }

    override fun newState(): SettingState
    {
        return SettingState()
    }
}
