/*
 * Binds one reward row in a list and opens the detail screen when the row is tapped. bindData dims
 * rewards the user cannot redeem and picks a message, using the same points-and-stock rule as the
 * detail fragment. The click listener passes the bound model's id, points, stock, cost and
 * unlimited flag to RewardDetailActivity.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.ui.RewardDetailActivity

class RewardViewHolder(itemView: View) : RecyclerViewHolder<RewardUIModel>(itemView) {
    private val mainView: View = itemView.findViewById(R.id.mainView)
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val txtPoint: TextView = itemView.findViewById(R.id.txtPoint)
    private val txtMessage: TextView = itemView.findViewById(R.id.txtMessage)
    private val imgGiftBox: ImageView = itemView.findViewById(R.id.imgGiftBox)
    private val imgReward: RatioImageView = itemView.findViewById(R.id.imgReward)

    init {
        imgReward.setRadius(UIHelper.convertDpToPx(itemView.resources, 4f), 0.toFloat())
        itemView.setOnClickListener {
            // Taps are ignored while no model is bound.
            val model = model ?: return@setOnClickListener
            // A null stock is sent as 0, so the detail screen treats a limited reward with unknown
            // stock as unredeemable.
            RewardDetailActivity.startActivity(it.context, model.item.id, model.points, model.item.quantityInStock?.toInt()
                    ?: 0, model.item.cost.toInt(), model.item.unlimited)
        }
    }

    override fun bindData(model: RewardUIModel) {
        val cost = model.item.cost.toInt()
        val stock = model.item.quantityInStock?.toInt() ?: 0
        val hasImage = !StringHelper.isEmpty(model.item.imageResourceId)
        // Example: points 30, cost 50 counts as out of stock even when items remain; unlimited
        // with points 60, cost 50 does not.
        val isOutStock = !(model.points >= cost && (model.item.unlimited || stock >= 1))
        txtName.text = model.item.name
        // Clears the recycled image first, so a row without an image does not keep an earlier
        // row's picture.
        imgReward.setImageDrawable(null)
        txtName.alpha = if (isOutStock) 0.7f else 1f
        mainView.alpha = if (isOutStock) 0.7f else 1f
        ShareHelper.visibleView(txtMessage, isOutStock)
        // The stock message takes precedence over the points message when both apply.
        if (model.item.unlimited.not() && stock < 1) {
            txtMessage.text = itemView.resources.getString(R.string.temporary_out_of_stock)
        } else if (model.points < cost) {
            txtMessage.text = itemView.resources.getString(R.string.not_enough_points)
        }
        if (hasImage) {
            val url = WebApiUrl.getCropResourceUrl(model.item.imageResourceId, model.item.imageResourceCropParametersCsv)
            ImageHelper.loadImageFromApi(imgReward, url, null)
        }
        UIHelper.setVisibility(imgGiftBox, !hasImage)
        txtPoint.text = String.format("%1s%2s", StringHelper.getDoubleStr(model.item.cost.toDouble()), StringHelper.getPluralText(model.item.cost, "pt", "pts"))
    }
}
