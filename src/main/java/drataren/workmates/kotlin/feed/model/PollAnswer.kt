/*
 * One serializable poll option: its text, sort position, vote count and whether the logged-in user
 * voted for it.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class PollAnswer : Serializable {
    var id: String? = null
    var content: String? = null
    var sortIndex: Int = 0
    var numberOfVotes: Int = 0
    var isLoggedInUserVoted: Boolean = false
}
