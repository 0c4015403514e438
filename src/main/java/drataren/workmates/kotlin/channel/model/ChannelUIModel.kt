/*
 * Wraps a ChannelItem for the channel list, adding its group colour, an extra-row flag and a
 * change time.
 */
package drataren.workmates.kotlin.channel.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.group.model.GroupColor
import drataren.workmates.kotlin.share.helper.DateHelper

class ChannelUIModel(val channel : ChannelItem) : IChanged {
    var groupColor : GroupColor? = null
    var isExtra : Boolean = false //more channel item
    override var lastChanged: Long = 0

    init {
        // groupColor is still null at this point, so this takes the channel's lastChanged;
        // getChannelUIModel recomputes it after setting the colour.
        lastChanged = DateHelper.maxTime(channel.lastChanged, if(groupColor?.lastChanged != null) groupColor!!.lastChanged!!.time else 0)
    }
}
