/*
 * Records the user's chosen poll answer on a feed post by delegating entirely to
 * FeedState.updatePoll; a null state yields null and nothing is changed.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdatePollAction(private val feedId: String?, private val answerId: String?) : ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updatePoll(feedId, answerId)
    }

    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore(FeedStore::class.java)
    }
}
