/*
 * Withdraws the logged-in user's reaction from one feed item in the feed store's state. Each
 * reaction the user made loses one from its count and from the item's total. The item is then
 * written back with updateFeed and a fresh lastChanged time.
 */
package drataren.workmates.kotlin.feed.action

import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class DeleteReactAction(private val channelId : String?, private val feedId : String?) : ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        // A null state or an unknown item yields null.
        val feedItem = state?.getFeedById(channelId, feedId) ?: return null
        var removedReaction: Reaction? = null
        val reactions = feedItem.assignedReactions
        if (reactions != null) {
            for (reaction in reactions) {
                if (reaction.isReactedByLoggedInUser) {
                    reaction.count--
                    feedItem.totalReactionCount--
                    reaction.isReactedByLoggedInUser = false
                    // A reaction that falls to zero, for example from 1, is held and removed after
                    // the loop. Removing it inside the for loop would disturb the iteration.
                    if (reaction.count == 0) {
                        removedReaction = reaction
                    }
                }
            }
            reactions.remove(removedReaction)
        }
        feedItem.lastChanged = Date().time
        return state.updateFeed(feedItem)
    }

    override fun getStore(): StoreBase<FeedState>?
        = StoreFactory.getStore(FeedStore::class.java)

}
