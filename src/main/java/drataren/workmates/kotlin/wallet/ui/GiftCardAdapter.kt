/*
 * Inflates view_gift_card_item for each gift card cell and gives every holder the same click
 * action for the RewardBrandUIModel it shows.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.wallet.model.RewardBrandUIModel

class GiftCardAdapter(action: IAction1<in RewardBrandUIModel>) : DetectRecyclerAdapter<GiftCardUIModel, GiftCardViewHolder>() {
    /**
     * The in-projected parameter is cast to a plain IAction1 so it can be handed to
     * GiftCardViewHolder. Under erasure the cast is unchecked.
     */
    val action: IAction1<RewardBrandUIModel> = action as IAction1<RewardBrandUIModel>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftCardViewHolder = GiftCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_gift_card_item, parent, false), action)

    override fun hasDetectChanged(): Boolean = false
}
