package drataren.workmates.kotlin.wallet.model

import java.util.Date

import drataren.android.framework.database.store.IChanged

/**
 * A gift card with the user's points; minPrice is the cheapest value of the card.
 */
class GiftCardUIModel(val item: GiftCardModel, val points: Int) : IChanged {
    override var lastChanged: Long = Date().time

    val minPrice: Int = item.rewards?.map { if (it.minPrice > 0) it.minPrice else it.price }?.minOrNull() ?: 0

    override fun hashCode(): Int = item.hashCode()

    override fun equals(other: Any?): Boolean = item == (other as? GiftCardUIModel)?.item
}
