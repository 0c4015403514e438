/*
 * Holds the feed cache: main, company and per-channel FeedData, per-employee feed data, a reaction
 * list and a map of individually known items. Mutators change this object's fields in place,
 * delegate list work to FeedData, and return cloneState(), a new FeedState that refers to the same
 * collections and FeedData instances. The only exception is updateReaction with null input, which
 * returns this. A true isCompanyFeed outranks any channelId, and a null channelId means the main
 * feed. The employee map and item map are JVM transient, so JSON mapping that honors that modifier
 * leaves them out.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.database.store.IJsonState
import drataren.android.framework.function.IAction0
import drataren.workmates.kotlin.feed.model.EmployeeFeedData
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType

class FeedState : IJsonState {
    var mainFeed = FeedData()
    var companyFeed = FeedData()
    /**
     * Keyed by channel id; within this class only updateState and addPendingFeed create entries.
     */
    var channelFeedMap = hashMapOf<String, FeedData>()
    var reactions = arrayListOf<String>()

    @Transient
    var employeeFeedMap = hashMapOf<String, EmployeeFeedData>()

    /**
     * Items cached by id in updateFeed; getFeedById falls back to this map last.
     */
    @Transient
    var tempItems = hashMapOf<String, FeedItem>()

    /**
     * Copies references only, so the old and new state share the maps, the reaction list and the
     * FeedData objects.
     */
    private fun cloneState(): FeedState {
        val newState = FeedState()
        newState.mainFeed = mainFeed
        newState.tempItems = tempItems
        newState.reactions = reactions
        newState.companyFeed = companyFeed
        newState.channelFeedMap = channelFeedMap
        newState.employeeFeedMap = employeeFeedMap
        return newState
    }

    fun updateFeed(feed: FeedItem?): FeedState {
        val id = feed?.id
        if (feed != null && id != null) {
            // A null feed or a feed without an id is not cached, but is still passed to each
            // FeedData below.
            tempItems[id] = feed
        }

        mainFeed = mainFeed.updateFeed(feed)
        companyFeed = companyFeed.updateFeed(feed)
        // Replacing the value of an existing key inside forEach does not change the map's
        // structure, so the iteration continues normally.
        channelFeedMap.forEach { channelFeedMap[it.key] = it.value.updateFeed(feed) }
        employeeFeedMap.forEach { employeeFeedMap[it.key] = it.value.updateFeed(feed) }
        return cloneState()
    }

    fun updateReaction(newReactions: ArrayList<String>?): FeedState {
        // Null input returns this same instance without cloning and leaves reactions untouched.
        if (newReactions == null)
            return this

        // Refills the shared list in place, so earlier state objects that hold it see the new
        // contents too.
        reactions.clear()
        reactions.addAll(newReactions)
        return cloneState()
    }

    fun updatePoll(itemId: String?, answerId: String?): FeedState {
        mainFeed = mainFeed.updatePoll(itemId, answerId)
        companyFeed = companyFeed.updatePoll(itemId, answerId)
        channelFeedMap.forEach { channelFeedMap[it.key] = it.value.updatePoll(itemId, answerId) }
        employeeFeedMap.forEach { employeeFeedMap[it.key] = it.value.updatePoll(itemId, answerId) }
        // The tempItems cache is also updated through FeedHelper, so getFeedById's last fallback
        // reflects the answer.
        FeedHelper.updatePollAnswer(tempItems[itemId], answerId)
        FeedHelper.updateSharePost(tempItems, itemId, answerId)
        return cloneState()
    }

    fun getData(isCompanyFeed: Boolean, channelId: String?): FeedData? {
        // An unknown channel id gives null, not an empty FeedData.
        return when {
            isCompanyFeed -> companyFeed
            channelId == null -> mainFeed
            else -> channelFeedMap[channelId]
        }
    }

    fun updateState(isCompanyFeed: Boolean, channelId: String?,
                    top: DetectModel<FeedItem>, feed: DetectModel<FeedItem>,
                    type: SyncType, maxCode: Long, isSearch: Boolean, action: IAction0): FeedState {
        // Uses the same routing as getData, except that an unknown channel gets a fresh FeedData,
        // which is then stored.
        when {
            isCompanyFeed -> companyFeed = companyFeed.updateState(top, feed, type, maxCode, isSearch, action)
            channelId == null -> mainFeed = mainFeed.updateState(top, feed, type, maxCode, isSearch, action)
            else -> channelFeedMap[channelId] = (channelFeedMap[channelId] ?: FeedData())
                    .updateState(top, feed, type, maxCode, isSearch, action)
        }

        return cloneState()
    }

    /**
     * Search order is the given channel, main, company, each employee feed in HashMap iteration
     * order, then tempItems; the first non-null match wins.
     */
    fun getFeedById(channelId: String?, feedId: String?): FeedItem? {
        var feedData: FeedItem? = null
        val channelData = channelId?.let { channelFeedMap[it] }
        if (channelData != null) {
            feedData = channelData.getFeedById(feedId)
        }

        if (feedData == null) {
            feedData = mainFeed.getFeedById(feedId)

            if (feedData == null) {
                feedData = companyFeed.getFeedById(feedId)
            }
        }

        if (feedData == null) {
            for (item in employeeFeedMap) {
                feedData = item.value.getFeedById(feedId)
                if (feedData != null) {
                    break
                }
            }
        }

        return feedData ?: tempItems[feedId]
    }

    fun addPendingFeed(channelId: String?, pendingItem: FeedItem?): FeedState {
        // A channel item goes only to that channel, which is created if absent; without a channel,
        // the item is added to both the main and company feeds.
        if (channelId != null) {
            val newData = (channelFeedMap[channelId] ?: FeedData()).addPendingFeed(pendingItem)
            channelFeedMap[channelId] = newData
        } else {
            mainFeed = mainFeed.addPendingFeed(pendingItem)
            companyFeed = companyFeed.addPendingFeed(pendingItem)
        }

        return cloneState()
    }

    fun deleteItem(channelId: String?, id: String?, tmpId: String?): FeedState {
        // Delete original item.
        if (id != null) {
            companyFeed = companyFeed.deleteItem(id)
            mainFeed = mainFeed.deleteItem(id)
            // Channels not already in the map are skipped rather than created.
            if (channelId != null) {
                val newData = channelFeedMap[channelId]?.deleteItem(id)
                if (newData != null) {
                    channelFeedMap[channelId] = newData
                }
            }
        }

        // Delete pending item.
        if (tmpId != null) {
            companyFeed = companyFeed.deletePendingItem(tmpId)
            mainFeed = mainFeed.deletePendingItem(tmpId)
            if (channelId != null) {
                val newData = channelFeedMap[channelId]?.deletePendingItem(tmpId)
                if (newData != null) {
                    channelFeedMap[channelId] = newData
                }
            }
        }

        return cloneState()
    }

    fun addFeed(channelId: String?, feed: FeedItem?, itemId: String? = null): FeedState {
        // Unlike addPendingFeed, a channel missing from the map is not created, so the item is
        // dropped.
        if (channelId != null) {
            val newData = channelFeedMap[channelId]?.addFeed(feed, itemId)
            if (newData != null) {
                channelFeedMap[channelId] = newData
            }
        } else {
            mainFeed = mainFeed.addFeed(feed, itemId)
            companyFeed = companyFeed.addFeed(feed, itemId)
        }

        return cloneState()
    }

    fun updateEmployeeData(employeeId: String, newData: PagingModel<FeedItem>): FeedState {
        // The entry is stored before the loop and then mutated in place, so the map sees the items
        // added below.
        val employeeData = employeeFeedMap[employeeId] ?: EmployeeFeedData()
        employeeData.hasMore = newData.itemsLeft
        employeeFeedMap[employeeId] = employeeData

        newData.items.forEach {
            // Items without their own id fall back to the tweet id; items with neither are
            // skipped.
            val itemId = it.id ?: it.tweet?.id?.toString()
            if (itemId != null) {
                employeeData.main[itemId] = it

                // After the loop, anchorId holds the id of the last non-tweet item and tweetRefId
                // the tweet id of the last tweet item. For example, items A, tweet 7, B give
                // anchorId B and tweetRefId "7".
                if (it.tweet == null) {
                    employeeData.anchorId = itemId
                } else {
                    employeeData.tweetRefId = it.tweet!!.id.toString()
                }
            }
        }

        return cloneState()
    }
}
