/*
 * Shows one reward's details and lets the user start redeeming it. The constructor supplies the
 * reward id, the user's points and the stock, cost and unlimited flags. onInitView binds the
 * views, sets up the header and shows at most one warning. setupDataInfo maps each wallet store
 * state to the reward matching rewardId, and onData renders that reward. Redeeming depends on
 * isValidRedeem, which is checked both when the header action is enabled and again when it is
 * tapped.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import io.reactivex.Observable

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioFrameView
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.ui.RedeemRewardActivity

/**
 * Constructor stock, cost and unlimited values drive the redeem checks and warnings, while the
 * cost and availability on screen come from the store's reward, so the two can differ.
 */
class RewardDetailFragment(val rewardId: String? = null, val points: Int = 0, private val inStock: Int = 0, private val cost: Int = 0, private val unlimited: Boolean = false) : FragmentBase() {

    private lateinit var txtName: TextView
    private lateinit var imgEmpty: ImageView
    private lateinit var imgReward: ImageView
    private lateinit var frameView: RatioFrameView
    private lateinit var txtUnitCost: TextView
    private lateinit var txtDescription: TextView
    private lateinit var txtAvailability: TextView
    private lateinit var headerActionView: HeaderActionView

    override fun getViewResId(): Int {
        return R.layout.view_reward_detail_fragment
    }

    override fun onInitView(view: View) {
        txtName = view.findViewById(R.id.txtName)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        imgReward = view.findViewById(R.id.imgReward)
        frameView = view.findViewById(R.id.frameView)
        txtUnitCost = view.findViewById(R.id.txtUnitCost)
        txtDescription = view.findViewById(R.id.txtDescription)
        txtAvailability = view.findViewById(R.id.txtAvailability)
        headerActionView = view.findViewById(R.id.headerActionView)

        frameView.setScaleWidth(0.54f)
        headerActionView.showBack(true)
        headerActionView.showCancel(false)
        headerActionView.setCancelText(getString(R.string.cancel))
        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setTitle(getString(R.string.reward_details))
        // Enablement is computed once from constructor values, which never change afterwards.
        headerActionView.enableAction(isValidRedeem())
        headerActionView.setActionListener({
            if (isValidRedeem()) {
                // activity is null when the fragment is detached, and then the tap does nothing.
                activity?.let {
                    // 900 is the request code for the redeem screen
                    RedeemRewardActivity.startActivity(it, rewardId, points, 900)
                }
            }
        }, {
            // The second lambda handles cancel and does nothing when closeAction is null.
            closeAction?.call()
        })
        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.white))
        headerActionView.setTitleColor(ShareHelper.getColor(view.context, R.color.white))

        // Only one warning appears, and the stock warning wins: inStock 0, points 10, cost 50
        // shows the stock message, not the points one. Unlimited rewards skip the stock check.
        if (unlimited.not() && inStock < 1) {
            SnackBarMessage.showWarning(resources.getString(R.string.redeem_stock_warning_message))
        } else if (points < cost) {
            SnackBarMessage.showWarning(resources.getString(R.string.not_enough_points))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<RewardUIModel>() {
            override fun source(): Observable<RewardUIModel>? {
                return StoreFactory.getStore(WalletStore::class.java)
                        ?.obsState()
                        ?.map {
                            // rewardId may be null or absent from the list, so an empty
                            // CustomReward is rendered instead, and every emission still yields a
                            // model for onData.
                            var model = it.customRewards.find { it.id == rewardId }
                                    ?.let {
                                        RewardUIModel(it, points, 0)
                                    }
                            if (model == null) {
                                model = CustomReward().let {
                                    RewardUIModel(it, points, 0)
                                }
                            }
                            model
                        }
            }

            override fun onData(data: RewardUIModel) {
                val item = data.item
                // The image is loaded only when a resource id exists; otherwise the visibility
                // toggles below show imgEmpty instead.
                val hasImage = !StringHelper.isEmpty(item.imageResourceId)
                if (hasImage) {
                    val url = WebApiUrl.getCropResourceUrl(data.item.imageResourceId, data.item.imageResourceCropParametersCsv)
                    ImageHelper.loadImageFromApi(imgReward, url, null)
                }
                txtName.text = item.name
                txtUnitCost.text = String.format("%1s%2s", StringHelper.getDoubleStr(item.cost.toDouble()), StringHelper.getPluralText(item.cost, "pt", "pts"))
                txtDescription.text = data.item.description
                // A null stock is shown as unlimited, even when the unlimited flag is false.
                txtAvailability.text = if (item.unlimited || item.quantityInStock == null) getString(R.string.unlimited) else StringHelper.getDoubleStr(item.quantityInStock)
                UIHelper.setVisibility(imgReward, hasImage)
                UIHelper.setVisibility(imgEmpty, hasImage.not())
            }
        })
    }

    /**
     * Example: points 100, cost 80, unlimited false, inStock 0 gives false; the same values with
     * unlimited true give true.
     */
    private fun isValidRedeem() = points >= cost && (unlimited || inStock > 0)
}
