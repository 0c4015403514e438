/*
 * Copies the logged-in user's going answer onto the matching feed post's event details, keeping
 * attendeesCount in step with the user's attending status.
 */
package drataren.workmates.kotlin.feed.action

import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.social.timeline.store.actions.GoingEventAction

class UpdateEventAction(private val channelId: String?, private val result: GoingEventAction.GoingEventResult?) : ActionBase<FeedState>() {
    override fun applyChanged(state: FeedState?): FeedState? {
        val data = state?.getFeedById(channelId, result?.postId)
        // Returns null, not the unchanged state, when the post, its event details or the result is
        // missing.
        return if (updateEvent(data) && state != null) {
            state.updateFeed(data!!)
        } else null
    }

    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    /**
     * Mutates data in place and reports whether it did, so updateFeed is called only after a real
     * change.
     */
    private fun updateEvent(data: FeedItem?): Boolean {
        val details = data?.eventDetails
        if (details == null || null == result) return false

        // Attending adds one only if the user was not already attending.
        if (result.type == GoingEventAction.GoingType.Attending) {
            if (!StringHelper.equals(details.isLoggedInUserAttending, "Attending")) {
                details.attendeesCount++
            }
            details.isLoggedInUserAttending = "Attending"
        } else {
            if (StringHelper.equals(details.isLoggedInUserAttending, "Attending")) {
                details.attendeesCount--
            }
            details.isLoggedInUserAttending = if (result.type != GoingEventAction.GoingType.None) "NotAttending" else null
        }
        data?.lastChanged = Date().time
        return true
    }
}
