/*
 * Mutable channel entity whose id and lastChanged come from EntityBase; ChannelHelper fills it
 * field by field from a group, and ChannelViewHolder reads its id, name and header.
 */
package drataren.workmates.kotlin.channel.model

import java.util.Date
import drataren.android.framework.database.store.EntityBase
import drataren.workmates.group.model.GroupHeader
import drataren.workmates.group.model.GroupMember
import drataren.workmates.group.model.GroupSetting
import drataren.workmates.group.model.constants.GroupType

class ChannelItem : EntityBase<String?>() {
    var name : String? = null
    var colorId : String? = null
    var description : String? = null
    var isOwner : Boolean = false
    var isFollowing : Boolean = false
    var lastPostedOn : Date? = null
    var lastVisitedOn : Date? = null
    var hasPendingRequestToJoin : Boolean = false

    /**
     * A header with both a resource id and crop parameters makes the row show an image.
     */
    var header : GroupHeader? = null
    var privacyType : GroupType? = null
    var settings : GroupSetting? = null
    var memberList : List<GroupMember>? = null
}
