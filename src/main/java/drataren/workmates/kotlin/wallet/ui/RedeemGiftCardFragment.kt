/*
 * Shows a redeem screen for one gift card brand, where the user picks one amount from rows of
 * three buttons and the header's redeem action passes the chosen reward id and amount to the
 * callback given to setRedeemAction. bindData builds the rows either from generated amounts, for
 * brands that allow a custom amount, or from the brand's fixed reward list. Each row's holder
 * reports taps through giftCardAction, which clears the highlight on every row, stores the
 * selection and enables the header action. onInitView must run before bindData, because bindData
 * uses the lateinit views it assigns.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RedeemPointsUIModel
import drataren.workmates.wallet.model.Reward
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.ui.RedeemGiftCardSliderActivity

class RedeemGiftCardFragment: FragmentBase() {

    /**
     * Together with selectedValue, this stays null until an amount is tapped, and the redeem
     * listener calls redeemAction only when both are set.
     */
    private var selectedId: String? = null
    private var selectedValue: Int? = null
    private var redeemAction: IAction2<in String, in Int>? = null
    private lateinit var txtPoint: TextView
    private lateinit var txtGiftCard: TextView
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var separateLine: View
    private lateinit var customAmountView: View
    private lateinit var headerActionView: HeaderActionView
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var containerView: ViewGroup
    private val holders: ArrayList<GiftCardHolder> = ArrayList()
    private var reward: RewardBrandUIModel? = null
    /**
     * Candidate amounts offered between the brand's minimum and maximum when custom amounts are
     * allowed.
     */
    private val predefinedValues = intArrayOf(5, 10, 15, 20, 25, 50, 100)
    override fun getViewResId(): Int {
        return R.layout.view_gift_card_redeem_fragment
    }

    override fun onInitView(view: View) {

        txtPoint = view.findViewById(R.id.txtPoint)
        txtGiftCard = view.findViewById(R.id.txtGiftCard)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        separateLine = view.findViewById(R.id.separateLine)
        containerView = view.findViewById(R.id.containerView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        customAmountView = view.findViewById(R.id.customAmountView)
        headerActionView = view.findViewById(R.id.headerActionView)
        // Stays disabled until giftCardAction records a selection.
        headerActionView.enableAction(false)
        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setCancelText(getString(R.string.cancel))
        headerActionView.setTitle(getString(R.string.redeem_points))
        imgGiftCard.setRadius(UIHelper.convertDpToPx(resources, 4f))

        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimary))

        // The enabled state checked here is set at the end of bindData, and reward is the model
        // stored by the last bind.
        customAmountView.setOnClickListener {
            activity?.let { activity ->
                if (it.isEnabled) {
                    RedeemGiftCardSliderActivity.startActivity(activity as Activity, reward)
                }
            }
        }

        // The first lambda redeems the current selection and the second calls closeAction if one
        // is set.
        headerActionView.setActionListener({
            selectedId?.let { id ->
                selectedValue?.let { value ->
                    redeemAction?.call(id, value)
                }
            }
        }, {
            closeAction?.call()
        })
    }

    /**
     * Removes old rows and holders first, so a repeated bind neither stacks rows nor leaves stale
     * holders for giftCardAction to clear.
     */
    fun bindData(model: RedeemPointsUIModel) {
        containerView.removeAllViews()
        holders.clear()
        val points = model.brandUIModel.currentPoints
        var isEnableCustom = false
        if (model.brandUIModel.isAllowCustomAmount) {
            isEnableCustom = true
            // Amount options: the minimum, the largest affordable amount and the predefined values in between
            val rewards: ArrayList<Int> = ArrayList()
            val pointMin = model.brandUIModel.minPrice
            val pointMax = model.brandUIModel.maxPrice
            val variableReward = model.brandUIModel.variableReward
            // The smaller of the balance and maxPrice, for example 30 points against a maxPrice of
            // 100 gives 30.
            val maxPoint = if (model.brandUIModel.currentPoints > model.brandUIModel.maxPrice) {
                model.brandUIModel.maxPrice
            } else {
                model.brandUIModel.currentPoints
            }
            rewards.add(pointMin)
            if (maxPoint > pointMin) {
                rewards.add(maxPoint)
            }
            // The custom amount entry is disabled when the balance is no more than the minimum.
            if (model.brandUIModel.currentPoints <= pointMin) {
                isEnableCustom = false
            }
            // Example: pointMin 10, pointMax 100, balance 30, so maxPoint is 30 and the list
            // starts as [10, 30]. 5 and 10 are skipped by the first check, 15, 20, 25 and 50 are
            // added, and 100 is skipped by the last check. Sorted, this gives [10, 15, 20, 25, 30,
            // 50], and bindValue disables 50 because it exceeds the balance.
            for (value in predefinedValues) {
                if (value <= pointMin) {
                    continue
                }
                if (value == maxPoint) {
                    continue
                }
                if (value >= pointMax) {
                    continue
                }
                rewards.add(value)
            }
            if (rewards.size > 1) {
                rewards.sortBy {
                    it
                }
            }
            val size = rewards.size
            var index = 0
            // Each pass fills one row of three, using 0 for slots past the end. With 5 amounts,
            // the second row at index 3 gets indices 3 and 4 and a 0.
            while (index < size) {
                val value1 = rewards[index]
                val value2 = if(index < size - 1) { rewards[index + 1] } else { 0 }
                val value3 = if(index < size - 2) { rewards[index + 2] } else { 0 }
                val rootView = LayoutInflater.from(containerView.context).inflate(R.layout.view_gift_card_point_item, containerView, false)
                val holder = GiftCardHolder(rootView, points, giftCardAction)
                holder.bindValue1(variableReward.id, value1)
                holder.bindValue2(variableReward.id, value2)
                holder.bindValue3(variableReward.id, value3)
                containerView.addView(rootView)
                holders.add(holder)
                index += 3
            }
        } else {
            // sortBy on this MutableList sorts the model's own reward list in place by price.
            val rewards: MutableList<Reward> = model.brandUIModel.rewards
            val size = rewards.size
            if (rewards.size > 1) {
                rewards.sortBy {
                    it.price
                }
            }
            for (index in 0 until size step 3) {
                val value1 = rewards[index]
                // Empty Reward instances pad the row, and bindValue treats their price like any
                // other amount.
                val value2 = if(index < size - 1) { rewards[index + 1] } else { Reward() }
                val value3 = if(index < size - 2) { rewards[index + 2] } else { Reward() }
                val rootView = LayoutInflater.from(containerView.context).inflate(R.layout.view_gift_card_point_item, containerView, false)
                val holder = GiftCardHolder(rootView, points, giftCardAction)
                holder.bindValue1(value1.id, value1.price)
                holder.bindValue2(value2.id, value2.price)
                holder.bindValue3(value3.id, value3.price)
                containerView.addView(rootView)
                holders.add(holder)
            }
        }
        txtGiftCard.text = model.brandUIModel.brand.name
        // The loading indicator is hidden once the image load calls back.
        ImageHelper.loadImageFromApi(imgGiftCard as ImageView, model.brandUIModel.brand.imageUrl) { _, _ ->
            loadingIndicator.hideIndicator()
        }
        // Chooses the singular or plural wallet format string, which receives the balance as text.
        val point = if (StringHelper.isPlural(model.brandUIModel.currentPoints)) {
            R.string.Your_Wallet_pts
        } else {
            R.string.Your_Wallet_pt
        }
        val textPoint = resources.getString(point)
        val formatNumber = String.format(textPoint, model.brandUIModel.currentPoints.toString())
        txtPoint.text = formatNumber
        // Kept for the custom amount click, which passes it to the slider screen.
        reward = model.brandUIModel
        UIHelper.setVisibility(separateLine, model.brandUIModel.isAllowCustomAmount)
        UIHelper.setVisibility(customAmountView, model.brandUIModel.isAllowCustomAmount)
        ShareHelper.enableView(customAmountView, isEnableCustom)
    }

    fun setRedeemAction(action: IAction2<in String, in Int>) {
        redeemAction = action
    }

    /**
     * Holders call this only after their own balance check passes, so the header is enabled only
     * for an affordable amount.
     */
    private val giftCardAction = object : IAction1<GiftCardInfo> {
        override fun call(t: GiftCardInfo?) {
            t?.let {
                for (holder in holders) {
                    holder.clearAllSelected()
                }
                selectedId = it.id
                selectedValue = it.value
                headerActionView.enableAction(true)
            }
        }
    }

    /**
     * Mutable so that each holder reuses one instance per slot, with bindValue overwriting id and
     * value on every bind.
     */
    private class GiftCardInfo(var id: String?, var value: Int)

    /**
     * One row of three amount buttons, where points is the balance used both to disable buttons
     * and to ignore taps above it.
     */
    private class GiftCardHolder(val view: View, val points: Int, action: IAction1<in GiftCardInfo>) {
        private val info1 = GiftCardInfo("", 0)
        private val info2 = GiftCardInfo("", 0)
        private val info3 = GiftCardInfo("", 0)
        private val txtText1: TextView = view.findViewById(R.id.txtText1)
        private val txtText2: TextView = view.findViewById(R.id.txtText2)
        private val txtText3: TextView = view.findViewById(R.id.txtText3)

        init {
            txtText1.setOnClickListener {
                // Ignores amounts above the balance even if the button still receives the click.
                if (info1.value > points) {
                    return@setOnClickListener
                }
                action.call(info1)
                // Highlighting comes after action.call, because that call clears the highlight on
                // every row, including this one.
                showSelected(txtText1)
            }
            txtText2.setOnClickListener {
                if (info2.value > points) {
                    return@setOnClickListener
                }
                action.call(info2)
                showSelected(txtText2)
            }
            txtText3.setOnClickListener {
                if (info3.value > points) {
                    return@setOnClickListener
                }
                action.call(info3)
                showSelected(txtText3)
            }
        }

        private fun showSelected(text: TextView) {
            text.setBackgroundResource(R.drawable.bg_round_primary)
            text.setTextColor(ShareHelper.getColor(view.context, R.color.white))
        }

        private fun clearSelected(text: TextView) {
            text.setBackgroundResource(R.drawable.bg_round_filter)
            text.setTextColor(ShareHelper.getColor(view.context, R.color.text_header_color))
        }

        private fun bindValue(text: TextView, info: GiftCardInfo, id: String?, value: Int) {
            info.id = id
            info.value = value
            // The amount is shown with a leading dollar sign, for example 25 becomes "$25".
            val formatNumber = String.format("$%s", value)
            text.text = formatNumber
            // Whether the amount is positive is passed here, which separates the 0 padding slots
            // from real amounts.
            ShareHelper.invisibleView(text, value > 0)
            // A button is enabled only for amounts that do not exceed the balance.
            ShareHelper.enableView(text, value <= points)
        }

        /**
         * Resets all three buttons to the unselected background and text colour before a new
         * selection is shown.
         */
        fun clearAllSelected() {
            clearSelected(txtText1)
            clearSelected(txtText2)
            clearSelected(txtText3)
        }

        fun bindValue1(id: String?, value: Int) {
            bindValue(txtText1, info1, id, value)
        }

        fun bindValue2(id: String?, value: Int) {
            bindValue(txtText2, info2, id, value)
        }

        fun bindValue3(id: String?, value: Int) {
            bindValue(txtText3, info3, id, value)
        }
    }
}
