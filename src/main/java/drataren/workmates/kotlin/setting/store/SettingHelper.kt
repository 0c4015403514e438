/*
 * Answers feature questions from the settings, turning every missing level of the settings tree
 * into false. The members without parameters read the model currently held by
 * SettingStore.instance. The members taking a SettingModel check whichever model the caller
 * passes, so they also work on a model that has not been saved.
 */
package drataren.workmates.kotlin.setting.store

import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.setting.model.SettingModel

object SettingHelper
{
    // Is workmates tenant
    fun  hasWorkmates () : Boolean
    {
        // Read once so both plan checks and the flag below come from the same model.
        val setting  = SettingStore.instance.settingModel
        // A plan of "Workmates" or "Kudos" counts as Workmates whatever the flag says; any other
        // plan, or none, falls through to isWorkmatesEnabled.
        if(StringHelper.equals(setting?.tenant?.subscriptionPlan, "Workmates"))
        {
            return true
        }

        if(StringHelper.equals(setting?.tenant?.subscriptionPlan, "Kudos"))
        {
            return true
        }
        return setting?.tenant?.applicationSettings?.isWorkmatesEnabled ?: false
    }

    fun isFeelingEnabled () : Boolean
    {
        return SettingStore.instance.settingModel?.tenant?.administratorSettings?.isFeelingEnabled ?: false
    }

    // Same check as isWorkmatesStaticPostStyleEnabled(setting) below, but on the stored model.
    val isWorkmatesStaticPostStyleEnabled : Boolean
        get()
        {
            return SettingStore.instance.settingModel?.tenant?.isWorkmatesStaticPostStyleEnabled ?: false
        }


    
    fun  isGiftCardEnabled(setting : SettingModel?) : Boolean
    {
        return setting?.tenant?.applicationSettings?.isGiftCardEnabled ?: false
    }
    
    fun  isCustomRewardEnabled(setting : SettingModel?) : Boolean
    {
        return setting?.tenant?.applicationSettings?.isCustomRewardEnabled ?: false
    }
    fun  isTransferPointEnabled(setting :  SettingModel?) : Boolean
    {
        return setting?.tenant?.applicationSettings?.isTransferPointEnabled ?: false
    }

    fun isWorkmatesStaticPostStyleEnabled(setting : SettingModel?) : Boolean
    {
        return setting?.tenant?.isWorkmatesStaticPostStyleEnabled ?: false
    }
}
