package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

/**
 * Puts a post returned by the server into the feed store. A new post replaces its pending entry
 * (tmpId) in its group's feed, or in the main and company feeds; otherwise every stored copy is
 * updated.
 */
class UpdateFeedAction(private val feed: FeedItem?, private val tmpId: String?, private val isNew: Boolean) : ActionBase<FeedState>() {

    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        if (state == null || feed == null) return null
        return if (isNew) state.addFeed(feed.groupId, feed, tmpId) else state.updateFeed(feed)
    }
}
