/*
 * Holds one employee's feed as a map from post id to FeedItem, plus paging markers. The update
 * methods change the map in place. They then return a shallow clone when an update applies, or
 * this same instance when it does not.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

import drataren.workmates.kotlin.feed.store.FeedHelper

class EmployeeFeedData : Serializable {
    var tweetRefId: String? = null
    var anchorId: String? = null
    /**
     * Because it is transient, Java deserialization skips the initializer and leaves it false.
     */
    @Transient
    var hasMore = true
    var main = HashMap<String, FeedItem>()

    // Shallow copy: the new instance shares the same feed map
    private fun clone(): EmployeeFeedData {
        val employeeFeedData = EmployeeFeedData()
        employeeFeedData.tweetRefId = tweetRefId
        employeeFeedData.anchorId = anchorId
        employeeFeedData.hasMore = hasMore
        employeeFeedData.main = main
        return employeeFeedData
    }

    fun getFeedById(id: String?): FeedItem? {
        // A null or unknown id yields null.
        return if (main.containsKey(id)) main[id] else null
    }

    fun updateFeed(feed: FeedItem?): EmployeeFeedData {
        // A null feed or a feed without an id returns this same instance, not a clone.
        if (feed == null) return this
        val id = feed.id ?: return this
        // An unknown id is not inserted, yet a clone is still returned below.
        if (main.containsKey(id)) {
            main[id] = feed
        }
        return clone()
    }

    fun updatePoll(id: String?, answerId: String?): EmployeeFeedData {
        val feed = getFeedById(id)
        // Both helpers always run, so share posts in main are updated even when id has no post of
        // its own.
        val poll = FeedHelper.updatePollAnswer(feed, answerId)
        val share = FeedHelper.updateSharePost(main, id, answerId)

        // A clone is returned when either helper reports true.
        return if (share || poll) {
            clone()
        } else {
            this
        }
    }
}
