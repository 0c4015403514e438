/*
 * Serializable tenant settings: a plan name, two flags, and nested application and administrator
 * settings that start as null.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class TenantSettingModel : Serializable
{
    // SettingHelper.hasWorkmates compares this against two plan names.
    var subscriptionPlan : String?                     = null
    var isHomepageEnabled : Boolean                    = false
    var isWorkmatesStaticPostStyleEnabled : Boolean    = false
    var applicationSettings : TenantApplicationSettingModel?  = null
    var administratorSettings : AdministratorSettingModel? = null
}
