/*
 * Applies a feed item to the feed store's state without any network work. It stamps the item with
 * the given temporary id, then treats it as pending or as an update depending on whether the item
 * has a server id.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class AddPendingAction(private val channelId : String?, private val feed : FeedItem?, private val tmpId : String?) : ActionBase<FeedState>() {
    override fun applyChanged(state: FeedState?): FeedState? {
        // The temporary id is set before either branch, so both addPendingFeed and updateFeed
        // receive the stamped item. A null feed is left unstamped.
        feed?.let {
            it.tmpId = tmpId
        }
        // A feed without a server id is still pending
        if (StringHelper.isEmpty(feed?.id))
            return state?.addPendingFeed(channelId, feed)
        else
            return state?.updateFeed(feed)
    }
    override fun getStore(): StoreBase<FeedState>?
        = StoreFactory.getStore(FeedStore::class.java)

}
