/*
 * Applies a comment count change to one stored feed post and stamps its lastChanged time.
 */
package drataren.workmates.kotlin.feed.action

import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdateCommentCountAction(private val channelId: String?, private val id: String?, private val commentCount: Int) : ActionBase<FeedState>() {

    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        val data = state?.getFeedById(channelId, id)
        if (data != null) {
            // commentCount is a delta added to the stored total, so 3 with -1 gives 2; an unknown
            // post falls back to ActionBase.applyChanged.
            data.commentCount += this.commentCount
            data.lastChanged = Date().time
            return state.updateFeed(data)
        }
        return super.applyChanged(state)
    }
}
