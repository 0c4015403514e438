/*
 * A gift card brand whose identity is its name: two models with the same non-null name are equal
 * and hash alike.
 */
package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

/**
 * A gift card brand and the card values it can be bought for.
 */
class GiftCardModel : Serializable {
    var name: String? = null
    var imageUrl: String? = null
    var rewards: List<Reward>? = null

    /**
     * GiftCardUIModel takes a reward's minPrice when it is above zero, and otherwise its price, as
     * that reward's lowest value.
     */
    class Reward : Serializable {
        var id: String? = null
        var name: String? = null
        var price: Int = 0
        var minPrice: Int = 0
        var maxPrice: Int = 0
        var available: Boolean = false
    }

    override fun hashCode(): Int = name?.hashCode() ?: super.hashCode()

    override fun equals(other: Any?): Boolean {
        val model = other as? GiftCardModel
        // Without a name, equality falls back to identity, so an unnamed card equals only itself.
        return (name != null && name == model?.name) || super.equals(other)
    }
}
