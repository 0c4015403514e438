/*
 * A redemption record holding a nullable gift card order and a nullable custom reward, with its
 * status, quantity, points, and created and updated dates.
 */
package drataren.workmates.kotlin.wallet.model

import java.io.Serializable
import java.util.Date

import drataren.android.framework.database.store.EntityBase

/**
 * One redemption of points: a gift card order or a custom reward.
 */
class RedeemTransaction : EntityBase<String>() {
    var giftCardOrder: GiftCardOrder? = null
    var customReward: CustomReward? = null
    var status: TransactionStatusType? = null
    var quantity: Int = 0
    var points: Int = 0
    var createdOn: Date? = null
    var updatedOn: Date? = null

    /**
     * Keeps only the order id, brand name and image of a gift card order.
     */
    class GiftCardOrder : Serializable {
        var orderId: String? = null
        var brandName: String? = null
        var imageUrl: String? = null
    }
}
