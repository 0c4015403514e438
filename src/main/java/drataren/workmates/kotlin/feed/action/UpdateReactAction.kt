/*
 * Gives the logged-in user a single reaction on a feed post. Their mark moves from any other
 * reaction type to react, and each reaction's count and the post's totalReactionCount stay in
 * step.
 */
package drataren.workmates.kotlin.feed.action

import java.util.ArrayList
import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdateReactAction(private val channelId: String?, private val feedId: String?, private val react: String?) : ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        // Returns null when there is no state or the post isn't found.
        val feed = state?.getFeedById(channelId, feedId) ?: return null
        var assignedReactions: MutableList<Reaction>? = feed.assignedReactions
        var exist = false
        var removeReaction: Reaction? = null
        if (assignedReactions != null) {
            for (reaction in assignedReactions) {
                val containReact = StringHelper.equals(reaction.reactionType, react)
                // Example: the user had like (count 2) and picks love, which no one has. Like
                // drops to 1, love is added with count 1, and totalReactionCount ends unchanged.
                when {
                    !containReact && reaction.isReactedByLoggedInUser -> {
                        reaction.count = reaction.count - 1
                        feed.totalReactionCount = feed.totalReactionCount - 1
                        reaction.isReactedByLoggedInUser = false
                        removeReaction = reaction
                    }
                    // Picking the reaction the user already has sets exist and changes no count;
                    // it does not toggle it off.
                    containReact -> {
                        if (!reaction.isReactedByLoggedInUser) {
                            feed.totalReactionCount = feed.totalReactionCount + 1
                            reaction.count = reaction.count + 1
                        }
                        reaction.isReactedByLoggedInUser = true
                        exist = true
                    }
                }
            }
            // Removal waits until the loop ends, because removing from the list mid-iteration
            // would throw ConcurrentModificationException. Only the last reaction the user left is
            // checked.
            if (removeReaction != null && removeReaction.count == 0) {
                assignedReactions.remove(removeReaction)
            }
        }

        // The new reaction is added only when the list is an ArrayList. The list is then set back
        // on feed, which covers a post that had no list.
        if (!exist) {
            if (assignedReactions == null) assignedReactions = ArrayList()
            val reaction = Reaction()
            reaction.isReactedByLoggedInUser = true
            reaction.reactionType = react
            feed.totalReactionCount = feed.totalReactionCount + 1
            reaction.count = 1
            (assignedReactions as? ArrayList<Reaction>)?.add(reaction)
            feed.assignedReactions = assignedReactions
        }
        feed.lastChanged = Date().time
        return state.updateFeed(feed)
    }

    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore(FeedStore::class.java)
    }

}
