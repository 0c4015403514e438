/*
 * Serializable set of per-tenant application flags, each false until set; SettingHelper reads most
 * of them and treats a missing set as false.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class TenantApplicationSettingModel : Serializable
{
    var isTimeOffEnabled : Boolean = false
    var isGiftCardEnabled : Boolean = false
    var isCustomRewardEnabled : Boolean = false
    var isTransferPointEnabled : Boolean = false
    var isWorkmatesEnabled : Boolean = false
}
