/*
 * Serializable root of the settings, holding the tenant part or null.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class SettingModel : Serializable
{
    var tenant : TenantSettingModel? = null
}
