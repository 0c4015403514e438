package drataren.workmates.kotlin.feed.model

import java.io.Serializable

/**
 * One reaction type on a post, with its count and whether the user gave it.
 */
class Reaction : Serializable {
    var reactionType: String? = null
    var count: Int = 0
    var authorId: String? = null
    var isReactedByLoggedInUser: Boolean = false
}
