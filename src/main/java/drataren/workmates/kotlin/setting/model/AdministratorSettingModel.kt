/*
 * Serializable holder for one administrator flag that starts as false.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class AdministratorSettingModel : Serializable
{
    var isFeelingEnabled : Boolean = false
}
