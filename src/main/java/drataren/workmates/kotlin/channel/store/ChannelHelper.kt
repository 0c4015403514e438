/*
 * Turns group models into sorted channel rows and publishes them. updateChannels builds one
 * discover row plus one ChannelUIModel per group through getChannelUIModel, sorts them with
 * sortChannels, then pushes the list to channelSubject. Being a BehaviorSubject, it hands the
 * latest list to each new subscriber. Each call builds and emits a whole new list rather than
 * editing the previous one.
 */
package drataren.workmates.kotlin.channel.store

import android.content.res.Resources
import io.reactivex.subjects.BehaviorSubject
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.model.GroupUIModel
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.shared.localize.LocalizeUtil

object ChannelHelper {
    val channelSubject = BehaviorSubject.create<Collection<ChannelUIModel>>()

    /**
     * Order: the extra row goes last and company feeds come first. Other channels go most recently
     * visited first, with ties broken by a locale-aware name compare.
     */
    private fun sortChannels(channels: ArrayList<ChannelUIModel>) {
        channels.sortWith(Comparator { input1, input2 ->
            if (input1.isExtra || input2.isExtra) {
                if (input1.isExtra) {
                    1
                } else {
                    -1
                }
            } else {
                val isWallPost1 = GroupHelper.isCompanyFeed(input1.channel.id)
                val isWallPost2 = GroupHelper.isCompanyFeed(input2.channel.id)
                if (isWallPost1 || isWallPost2) {
                    if (isWallPost1) {
                        -1
                    } else {
                        1
                    }
                } else {
                    // Arguments are swapped to get descending order, e.g. a channel visited today
                    // sorts ahead of one visited yesterday.
                    var compare =
                        DateHelper.compare(input2.channel.lastVisitedOn, input1.channel.lastVisitedOn)
                    if (compare == 0) {
                        compare = LocalizeUtil.localeCompare(input1.channel.name, input2.channel.name)
                    }
                    compare
                }
            }
        })
    }

    private fun getChannelUIModel(groupUI: GroupUIModel): ChannelUIModel {
        return ChannelUIModel(ChannelItem()).apply {
            this.groupColor = groupUI.groupColor
            // A missing group lastChanged counts as 0. The later of the group and colour times
            // becomes the row's lastChanged and replaces the constructor's value.
            var time = groupUI.group.lastChanged?.time ?: 0
            this.lastChanged = DateHelper.maxTime(
                time,
                if (groupUI.groupColor?.lastChanged != null) groupUI.groupColor?.lastChanged!!.time else 0
            )

            this.channel.id = groupUI.group.id
            this.channel.name = groupUI.group.name
            this.channel.header = groupUI.group.header
            this.channel.colorId = groupUI.group.colorId
            this.channel.isOwner = groupUI.group.isOwner
            this.channel.settings = groupUI.group.settings
            this.channel.memberList = groupUI.group.memberList
            this.channel.privacyType = groupUI.group.privacyType
            this.channel.description = groupUI.group.description
            this.channel.isFollowing = groupUI.group.isFollowing
            this.channel.lastPostedOn = groupUI.group.lastPostedOn
            this.channel.lastVisitedOn = groupUI.group.lastVisitedOn
            this.channel.hasPendingRequestToJoin = groupUI.group.hasPendingRequestToJoin
        }
    }

    fun updateChannels(resources: Resources, groupUIs: Collection<GroupUIModel>?) {
        val channels = ArrayList<ChannelUIModel>().also {
            it.add(ChannelUIModel(ChannelItem()).apply {
                this.isExtra = true
                // Sorting and binding check isExtra, not this id, to recognise the discover row.
                this.channel.id = "discover_id"
                this.channel.name = resources.getString(R.string.Discover_More)
            })
        }

        // Null input still yields a one-row list holding only the discover row.
        groupUIs?.let {
            for (groupUI in groupUIs) {
                channels.add(getChannelUIModel(groupUI))
            }
        }

        sortChannels(channels)

        // Subscribers receive the already sorted list.
        channelSubject.onNext(channels)
    }
}
