/*
 * Mutable holder of channel flags, privacy type, member ids and a pending count; every field
 * starts false, null, empty or zero.
 */
package drataren.workmates.kotlin.channel.model

import drataren.workmates.group.model.constants.GroupType

class ChannelInfoModel {
    var isModerator : Boolean = false
    var isIncludeUser : Boolean = false
    var isChannelAdmin : Boolean = false
    var type : GroupType? = null
    var allowPost : Boolean = false
    val memberIds = ArrayList<String>()
    var pendingCount : Int = 0
}
