package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged

/**
 * A custom reward with the user's points; it changes when either of them changes.
 */
class RewardUIModel(val item: CustomReward, val points: Int, pointsChanged: Long) : IChanged {
    override var lastChanged: Long = Math.max(item.lastChanged, pointsChanged)

    override fun hashCode(): Int = item.hashCode()

    override fun equals(other: Any?): Boolean = item == (other as? RewardUIModel)?.item
}
