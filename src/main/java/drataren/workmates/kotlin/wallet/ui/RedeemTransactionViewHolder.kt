/*
 * Binds one redeem transaction row. A gift card order shows its brand, the amount and its image;
 * otherwise a custom reward shows its name and cropped photo, or a placeholder when it has no
 * image id. Quantity, total cost, status label and background, and the updated date are then
 * filled in. init looks up the views once, gives both images a 4dp corner radius, and passes the
 * bound model to the action on click.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class RedeemTransactionViewHolder(itemView: View, action: IAction1<in RedeemTransactionUIModel?>) : PagingViewHolder<RedeemTransactionUIModel>(itemView) {
    private val txtDate: TextView
    private val imgEmpty: ImageView
    private val txtStatus: TextView
    private val txtRedeem: TextView
    private val txtQuantity: TextView
    private val txtTotalCost: TextView
    private val imgReward: RadiusImageView
    private val imgGiftCard: RadiusImageView
    override fun bindData(model: RedeemTransactionUIModel) {
        val redeemTrans = model.item
        val giftCardOrder = redeemTrans.giftCardOrder
        val customReward = redeemTrans.customReward
        // The pair's first value is the status label's string resource and its second is the
        // status background resource.
        val redeemTransStatus = WalletHelper.getRedeemTransactionStatus(redeemTrans.status)

        //Update reward
        val hasPhoto = !StringHelper.isEmpty(customReward?.imageResourceId)
        // Both images are cleared first so a recycled row never shows the previous transaction's
        // picture while a new one loads.
        imgReward.setImageDrawable(null)
        imgGiftCard.setImageDrawable(null)
        UIHelper.setVisibility(imgEmpty, false)

        if (giftCardOrder != null) {
            // Points are shown as a dollar amount, so brand "Acme" with 25 points reads "Acme Gift
            // Card $25".
            txtRedeem.text = String.format("%s Gift Card \$%s", giftCardOrder.brandName, redeemTrans.points.toString())
            ImageHelper.loadImageFromApi(imgGiftCard, giftCardOrder.imageUrl, null)
        } else if (customReward != null) {
            txtRedeem.text = customReward.name
            if (hasPhoto) {
                val photoId = customReward.imageResourceId
                val csv = customReward.imageResourceCropParametersCsv
                ImageHelper.loadImage(imgReward, WebApiUrl.getCropResourceUrl(photoId, csv))
            }
        }
        // Exactly one image view ends up visible: gift card first, then the reward photo, else the
        // placeholder, which also covers a transaction with neither kind.
        UIHelper.setVisibility(imgGiftCard, giftCardOrder != null)
        UIHelper.setVisibility(imgEmpty, giftCardOrder == null && !hasPhoto)
        UIHelper.setVisibility(imgReward, giftCardOrder == null && hasPhoto)

        //Update quantity
        txtQuantity.text = redeemTrans.quantity.toString()

        //Update status
        txtStatus.setBackgroundResource(redeemTransStatus.second)

        //Update total cost
        txtTotalCost.text = String.format("Total cost: %1s%2s", redeemTrans.points.toString(), StringHelper.getPluralText(redeemTrans.points, "pt", "pts"))

        //Update status text and date
        txtStatus.text = itemView.resources.getString(redeemTransStatus.first)
        // Shows the abbreviated month, two-digit day and four-digit year of the last update.
        txtDate.text = DateTimeHelper.format(redeemTrans.updatedOn, "MMM dd, yyyy")
    }

    init {
        txtDate = itemView.findViewById(R.id.txtDate)
        imgEmpty = itemView.findViewById(R.id.imgEmpty)
        txtStatus = itemView.findViewById(R.id.txtStatus)
        txtRedeem = itemView.findViewById(R.id.txtRedeem)
        txtQuantity = itemView.findViewById(R.id.txtQuantity)
        txtTotalCost = itemView.findViewById(R.id.txtTotalCost)
        imgReward = itemView.findViewById(R.id.imgReward)
        imgGiftCard = itemView.findViewById(R.id.imgGiftCard)
        // One radius value, converted from 4dp, is shared by both image views.
        val radius = UIHelper.convertDpToPx(itemView.resources, 4f)
        imgReward.setRadius(radius)
        imgGiftCard.setRadius(radius)
        // The listener is set once, but model is read at click time, so it always passes the row
        // most recently bound to this holder.
        itemView.setOnClickListener { action.call(model) }
    }
}
