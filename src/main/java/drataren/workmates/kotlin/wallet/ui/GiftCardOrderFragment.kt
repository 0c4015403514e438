/*
 * Shows the confirmation for a placed gift card order, filling a header, point labels, order
 * number and brand image from the RewardResponseModel and RewardBrand given to the constructor.
 * onInitView binds the views, configures the header, writes the texts, then starts the image load,
 * whose callback hides the loading indicator. The header's action button runs closeAction.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrand
import drataren.workmates.wallet.model.RewardResponseModel

/**
 * Both arguments default to freshly built empty models, so the fragment can be created without
 * them and then shows whatever those defaults hold.
 */
class GiftCardOrderFragment(val model: RewardResponseModel = RewardResponseModel(), val reward: RewardBrand = RewardBrand()) : FragmentBase() {
    private lateinit var txtCard: TextView
    private lateinit var txtPoint: TextView
    private lateinit var txtOrder: TextView
    private lateinit var txtGiftCard: TextView
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var headerActionView: HeaderActionView

    override fun onInitView(view: View) {
        txtCard = view.findViewById(R.id.txtCard)
        txtPoint = view.findViewById(R.id.txtPoint)
        txtOrder = view.findViewById(R.id.txtOrder)
        txtGiftCard = view.findViewById(R.id.txtGiftCard)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        headerActionView = view.findViewById(R.id.headerActionView)
        headerActionView.hideBackAction()
        // The Done action stays disabled while the texts are filled in and is enabled again after
        // the order number is set.
        headerActionView.enableAction(false)
        headerActionView.setActionText(getString(R.string.done))
        headerActionView.setTitle(getString(R.string.order_confirmation))
        // The corner radius is 4dp, converted to pixels for the current screen density.
        imgGiftCard.setRadius(UIHelper.convertDpToPx(resources, 4f))
        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimary))
        // ShareHelper.isPlural decides on model.points whether the plural or singular point format
        // is used; the same count then fills both txtPoint and txtCard.
        val text = if (ShareHelper.isPlural(model.points)) R.string.value_points else R.string.value_point
        txtGiftCard.text = reward.name
        txtPoint.text = String.format(getString(text), model.points)
        txtCard.text = String.format(getString(R.string.Point_Gift_Card), model.points)
        txtOrder.text = String.format(getString(R.string.order_number_value), model.orderId)
        headerActionView.enableAction(true)

        // The loader's two callback arguments are ignored; whenever the callback runs, the loading
        // indicator is hidden.
        ImageHelper.loadImageFromApi(imgGiftCard, reward.imageUrl
        ) { _, _ ->
            loadingIndicator.hideIndicator()
        }
        // The first lambda calls closeAction if it is set; the second listener is left empty.
        headerActionView.setActionListener({
            this.closeAction?.call()
        }, { })
    }

    override fun getViewResId(): Int = R.layout.view_gift_card_order_fragment
}
