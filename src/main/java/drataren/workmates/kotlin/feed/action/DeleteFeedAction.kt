/*
 * Removes a feed item from the feed store's state by handing the channel id, server post id and
 * temporary id to deleteItem. When the state is null, it returns null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class DeleteFeedAction(private val channelId : String?, private val postId : String?, private val tmpId : String?) : ActionBase<FeedState>() {
    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.deleteItem(channelId, postId, tmpId)
    }

    override fun getStore(): StoreBase<FeedState>?
        = StoreFactory.getStore(FeedStore::class.java)

}
