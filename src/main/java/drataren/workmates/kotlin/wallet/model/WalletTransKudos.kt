package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

import drataren.workmates.kotlin.feed.model.KudosBadge

/**
 * The kudos post a transaction came from.
 */
class WalletTransKudos : Serializable {
    var postId: String? = null
    var groupId: String? = null
    var message: String? = null
    var badge: KudosBadge? = null
}
