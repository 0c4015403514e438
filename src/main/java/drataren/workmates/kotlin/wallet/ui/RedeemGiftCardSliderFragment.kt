/*
 * Shows a screen where the user enters how many points to redeem for one gift card brand.
 * onInitView looks up the views and wires them together: the input view's validity switches the
 * header's redeem action on or off, and tapping redeem passes the selected reward id and the
 * entered value to the callback given through setRedeemAction. bindData must run after onInitView,
 * because it fills the lateinit views and sets the selectedId that the redeem handler reads.
 */
package drataren.workmates.kotlin.wallet.ui

import drataren.android.framework.function.IFunction1

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction2
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RedeemPointsUIModel

class RedeemGiftCardSliderFragment : FragmentBase() {

    /**
     * Stays null until setRedeemAction is called, so redeem taps before then do nothing.
     */
    private var redeemAction: IAction2<in String, in Int>? = null
    private lateinit var inputInfoView: InputPointView
    private lateinit var headerActionView: HeaderActionView
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var txtGiftCard: TextView
    private lateinit var imgGiftCard: RadiusImageView
    /**
     * Set by bindData and null when the brand has no variable reward, which blocks redeeming.
     */
    private var selectedId: String? = null

    override fun getViewResId(): Int {
        return R.layout.view_gift_card_slider_fragment
    }

    override fun onInitView(view: View) {
        txtGiftCard = view.findViewById(R.id.txtGiftCard)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        inputInfoView = view.findViewById(R.id.inputInfoView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        headerActionView = view.findViewById(R.id.headerActionView)

        // Redeem starts disabled and is enabled only by the input view's validity callback below.
        headerActionView.enableAction(false)
        headerActionView.setCancelText(getString(R.string.back))
        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setTitle(getString(R.string.redeem_points))

        imgGiftCard.setRadius(UIHelper.convertDpToPx(resources, 4f))

        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimary))

        inputInfoView.setValidAction(IAction1 {
            // Comparing with true treats a null validity as invalid.
            headerActionView.enableAction(it == true)
        })

        headerActionView.setActionListener({
            val id = selectedId
            val value = inputInfoView.getValue()

            // Validity, id and a positive value are all checked again on tap, so an entry of zero
            // is never sent.
            if (inputInfoView.isValid && id != null && value > 0) {
                redeemAction?.call(id, value)
            }
        }, {
            closeAction?.call()
        })
    }

    fun bindData(model: RedeemPointsUIModel) {
        val localize = LocalizeFunc()
        val builder = SpannableStringBuilder()
        val points = model.brandUIModel.currentPoints
        // The point count picks the singular or plural wallet text, and the next line makes its
        // number placeholder print the raw points.
        val content: String = resources.getString(if (StringHelper.isPlural(points)) R.string.Your_Wallets else R.string.Your_Wallet)
        localize.numberFormat = IFunction1 { points.toString() }

        selectedId = model.brandUIModel?.variableReward?.id
        LocalizeHelper.replace(content, builder, localize)
        inputInfoView.setInfoText(builder)
        txtGiftCard.text = model.brandUIModel.brand.name
        // The indicator is hidden when the load callback runs, whatever its two arguments hold.
        ImageHelper.loadImageFromApi(imgGiftCard, model.brandUIModel.brand.imageUrl) { _, _ ->
            loadingIndicator.hideIndicator()
        }
        // The redeemable amount is capped by the points the user currently has
        val max = Math.min(model.brandUIModel.maxPrice, points)
        // For example, a maxPrice of 500 and 300 points give a max of 300, so the call is
        // setValues(minPrice, 300, 300).
        inputInfoView.setValues(model.brandUIModel.minPrice, max, points)
    }

    fun setRedeemAction(action: IAction2<in String, in Int>) {
        redeemAction = action
    }
}
