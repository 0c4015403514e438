/*
 * Binds one wallet transaction row by choosing an icon, a background and a label from the
 * transaction type. It also prefixes the counterpart name by direction, and signs the points by
 * whether the transaction is a deposit. The four colours are resolved once when the holder is
 * built, and bindData only chooses between them. A click opens WalletTransDetailActivity for
 * whichever model the holder currently shows.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.shared.ui.media.TransformImage
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType
import drataren.workmates.wallet.ui.WalletTransDetailActivity

class WalletTransactionViewHolder(itemView: View) : PagingViewHolder<WalletTransactionUIModel>(itemView) {
    private val txtDate: TextView = itemView.findViewById(R.id.txtDate)
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val txtPoint: TextView = itemView.findViewById(R.id.txtPoint)
    private val txtReward: TextView = itemView.findViewById(R.id.txtReward)
    private val rewardView: ViewGroup = itemView.findViewById(R.id.rewardView)
    private val imgReward: TransformImage = itemView.findViewById(R.id.imgReward)
    /**
     * Resolved per holder rather than per bind.
     */
    private val primaryColor = ShareHelper.getColor(itemView.context, R.color.colorPrimary)
    private val kudosColor = ShareHelper.getColor(itemView.context, R.color.kudos_background)
    private val negativeColor = ShareHelper.getColor(itemView.context, R.color.wallet_negative_point)
    private val positiveColor = ShareHelper.getColor(itemView.context, R.color.wallet_positive_point)

    init {
        // The model is read at click time, so a recycled holder opens the transaction it now
        // displays, and nothing happens if no model is set.
        itemView.setOnClickListener { view ->
            model?.let {
                WalletTransDetailActivity.startActivity(view.context, it.item.id)
            }
        }
    }

    override fun bindData(model: WalletTransactionUIModel) {
        model.item.run {
            // Unknown types get resource 0 and an empty label; for example, GiftCard yields
            // ic_card, the blue round shape and "Gift Card".
            val (resImg, resBg, rewardName) = when (type) {
                TransactionType.Kudos -> Triple(R.drawable.icn_kudos, R.drawable.wallet_transaction_round_shape, "Kudos")
                TransactionType.GiftCard -> Triple(R.drawable.ic_card, R.drawable.wallet_transaction_blue_round_shape, "Gift Card")
                TransactionType.TransferPoints -> Triple(R.drawable.ic_point, R.drawable.wallet_transaction_blue_round_shape, "Transfer Points")
                TransactionType.ReceivePoints -> Triple(R.drawable.ic_point, R.drawable.wallet_transaction_blue_round_shape, "Receive Points")
                TransactionType.CustomReward -> Triple(R.drawable.ic_gift, R.drawable.wallet_transaction_blue_round_shape, "Custom Rewards")
                else -> Triple(0, 0, "")
            }
            // Only Kudos and ReceivePoints ("From ") and TransferPoints ("To ") get a prefix, so a
            // gift card shows just the brand.
            val prefix = when (type) {
                TransactionType.Kudos -> "From "
                TransactionType.TransferPoints -> "To "
                TransactionType.ReceivePoints -> "From "
                else -> ""
            }
            val isDeposit = pointsTransactionType == TransactionPointType.Deposit
            // An attached employee's full name takes precedence over the brand.
            val brandString = if (model.employee == null) brand else model.employee?.fullName
            txtReward.text = rewardName
            imgReward.setImageResource(resImg)
            rewardView.setBackgroundResource(resBg)
            txtName.text = "%s%s".format(prefix, brandString)
            txtPoint.setTextColor(if (isDeposit) positiveColor else negativeColor)
            // Any non-Deposit type counts as negative, so 50 points show "+50" for a deposit and
            // "-50" otherwise.
            txtPoint.text = "%s%s".format(if(isDeposit) "+" else "-", points.toString())
            // Kudos icons are tinted with the kudos colour; every other type uses the primary
            // colour.
            imgReward.setTransformColor(if (type == TransactionType.Kudos) kudosColor else primaryColor)
            // Shows the abbreviated month, a two-digit day and a four-digit year.
            txtDate.text = DateTimeHelper.format(this.updatedOn, "MMM dd, yyyy")
        }
    }
}
