package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged

/**
 * A redemption with the gift card or custom reward it refers to, when the wallet still offers it.
 */
class RedeemTransactionUIModel(val item: RedeemTransaction) : IChanged {
    var giftCard: GiftCardModel? = null
    var customReward: CustomReward? = null
    override var lastChanged: Long = item.lastChanged

    override fun hashCode(): Int = item.hashCode()

    override fun equals(other: Any?): Boolean = item == (other as? RedeemTransactionUIModel)?.item
}
