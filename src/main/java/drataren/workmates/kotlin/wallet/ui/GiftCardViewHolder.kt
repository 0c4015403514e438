/*
 * Binds a gift card to a recycler row, dimming its image and showing a not-enough-points label
 * when the model's points are below the card's minimum price. A click on the row builds a reward
 * brand from the current model through WalletHelper and passes it, with the points, to the action
 * given at construction.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrandUIModel

class GiftCardViewHolder(itemView: View, action: IAction1<in RewardBrandUIModel>) : RecyclerViewHolder<GiftCardUIModel>(itemView) {

    private val imgGiftCard: RatioImageView = itemView.findViewById(R.id.imgGiftCard)
    private val txtNotEnoughPoint: TextView = itemView.findViewById(R.id.txtNotEnoughPoint)

    private var isAvailable = false

    init {
        val radius = UIHelper.convertDpToPx(itemView.resources, 4f)
        imgGiftCard.setRadius(radius, radius)
        imgGiftCard.setScaleWidth(0.65f)

        itemView.setOnClickListener {
            // Clicks that arrive before any model is bound are ignored.
            val model = model ?: return@setOnClickListener
            action.call(RewardBrandUIModel(WalletHelper.getRewardBrand(model.item), model.points))
        }
    }

    override fun bindData(model: GiftCardUIModel) {
        // Clears the old picture first so a recycled row does not show another card's image while
        // the new one loads.
        imgGiftCard.setImageDrawable(null)

        // check available
        isAvailable = model.points >= model.minPrice
        // Example: 500 points against a minimum price of 1000 gives 0.7 alpha and a visible label,
        // while equal values count as available.
        imgGiftCard.alpha = if (isAvailable) 1f else 0.7f
        ShareHelper.visibleView(txtNotEnoughPoint, !isAvailable)

        ImageHelper.loadImageFromApi(imgGiftCard, model.item.imageUrl, null)
    }

}
