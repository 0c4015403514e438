/*
 * Shows one redeem transaction, found by its id, as either a gift card order or a custom reward,
 * and lets the user tap the image to redeem that item again. `setupDataInfo` supplies a
 * WalletHelper stream whose emissions fill the views bound in `onInitView`. Because those views
 * are `lateinit`, `onInitView` must run before any `onData` call. `onFragmentResume` starts a
 * wallet sync and keeps `points` in step with the wallet store. The tap handler does nothing until
 * both `model` and `points` are set.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.Observable

import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.StringHelper
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.dialog.ConfirmDialog
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import drataren.workmates.wallet.ui.RedeemGiftCardActivity
import drataren.workmates.wallet.ui.RewardDetailActivity

import rx.Subscription

/**
 * `redeemId` is passed unchanged to `WalletHelper.obsRedeemTransactionById`, including the empty
 * default.
 */
class RedeemDetailFragment(private val redeemId: String = "") : FragmentBase() {
    /**
     * Wallet balance from `WalletStore`. It is null until the first emission, and while it is null
     * taps on the image are ignored.
     */
    private var points: Int? = null
    private lateinit var backHeaderView: BackHeaderView
    private lateinit var txtName: TextView
    private lateinit var txtDate: TextView
    private lateinit var txtPoint: TextView
    private lateinit var txtOrder: TextView
    private lateinit var txtStatus: TextView
    private lateinit var imgReward: RatioImageView
    private lateinit var imgGiftCard: RadiusImageView
    /**
     * Subscription to the wallet point source. It is replaced on every resume and released in
     * `onDestroyView`.
     */
    private var subscription: Subscription? = null
    private lateinit var txtQuantity: TextView
    private lateinit var orderView: ViewGroup
    private lateinit var redeemView: ViewGroup
    private lateinit var quantityView: ViewGroup
    private lateinit var imageView: ViewGroup
    private lateinit var loadingIndicator: LoadingIndicator
    /**
     * Last transaction that had a non-null item id. The tap handler reads it.
     */
    private var model: RedeemTransactionUIModel? = null
    private var inActiveColor: Int = 0
    private var activeColor: Int = 0
    private lateinit var imgEmpty: ImageView

    override fun getViewResId(): Int {
        return R.layout.view_redeem_detail_fragment
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf<DataInfo<*>>(object : DataInfo<RedeemTransactionUIModel>() {
            override fun source(): Observable<RedeemTransactionUIModel>? {
                return WalletHelper.obsRedeemTransactionById(redeemId)
            }

            override fun onData(data: RedeemTransactionUIModel) {
                // An emission without an item id is dropped. `model` and the views keep their
                // earlier values, and the loading indicator stays up if no valid emission has
                // arrived yet.
                if (data.item.id == null) return
                this@RedeemDetailFragment.model = data
                val giftCardOrder = data.item.giftCardOrder
                val customReward = data.item.customReward
                val hasImage = !StringHelper.isEmpty(customReward?.imageResourceId)
                // `first` is the status label string resource and `second` is its background
                // resource.
                val style = WalletHelper.getRedeemTransactionStatus(data.item.status)

                txtStatus.text = getString(style.first)
                txtStatus.setBackgroundResource(style.second)
                txtOrder.text = WalletHelper.getOrderString(giftCardOrder?.orderId)
                txtDate.text = DateHelper.fullDateTimeStr(data.item.updatedOn)
                // `%1s` only sets a minimum width of one, so nothing is padded. For example, 50
                // points with a plural text of "Points" gives "-50 Points".
                txtPoint.text = "-%1s %2s".format(
                    data.item.points.toString(),
                    StringHelper.getPluralText(data.item.points, "Point", "Points")
                )
                txtQuantity.text = "x %s".format(data.item.quantity.toString())

                // A gift card order wins over a custom reward if both are present. The points
                // value is shown as the dollar amount, so 25 points and brand B read "$25 Gift
                // Card from B".
                if (giftCardOrder != null) {
                    imageView.background = null
                    txtName.text = "\$%1s Gift Card from %2s".format(
                        data.item.points.toString(), giftCardOrder.brandName
                    )
                    ImageHelper.loadImageFromApi(imgGiftCard, giftCardOrder.imageUrl, null)
                } else if (customReward != null) {
                    txtName.text = customReward.name
                    imageView.setBackgroundResource(R.drawable.bg_round_white)
                    // With no image id nothing is loaded, and the empty placeholder is shown below
                    // instead.
                    if (hasImage) {
                        val imageId = customReward.imageResourceId
                        val cropKey = customReward.imageResourceCropParametersCsv
                        ImageHelper.loadImage(imgReward, WebApiUrl.getCropResourceUrl(imageId, cropKey))
                    }
                }
                // If the transaction has neither a gift card order nor a custom reward, this still
                // runs with the non-gift-card layout: the quantity row and the empty placeholder
                // are shown.
                loadingIndicator.hideIndicator()
                UIHelper.setVisibility(redeemView, true)
                UIHelper.setVisibility(orderView, giftCardOrder != null)
                UIHelper.setVisibility(imgGiftCard, giftCardOrder != null)
                UIHelper.setVisibility(quantityView, giftCardOrder == null)
                UIHelper.setVisibility(imgReward, giftCardOrder == null && hasImage)
                UIHelper.setVisibility(imgEmpty, giftCardOrder == null && !hasImage)
            }
        })
    }

    override fun onInitView(view: View) {
        txtName = view.findViewById(R.id.txtName)
        txtDate = view.findViewById(R.id.txtDate)
        txtPoint = view.findViewById(R.id.txtPoint)
        txtOrder = view.findViewById(R.id.txtOrder)
        txtStatus = view.findViewById(R.id.txtStatus)
        txtQuantity = view.findViewById(R.id.txtQuantity)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        imgReward = view.findViewById(R.id.imgReward)
        imageView = view.findViewById(R.id.imageView)
        orderView = view.findViewById(R.id.orderView)
        redeemView = view.findViewById(R.id.redeemView)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        quantityView = view.findViewById(R.id.quantityView)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)

        // Both image views get the same 4dp corner radius, converted to pixels for this screen.
        val corner = UIHelper.convertDpToPx(resources, 4f)
        imgReward.setScaleWidth(0.54f)
        imgGiftCard.setRadius(corner)
        imgReward.setRadius(corner)

        activeColor = ShareHelper.getColor(view.context, R.color.text_primary_color)
        inActiveColor = ShareHelper.getColor(view.context, R.color.text_second_color)

        backHeaderView.setTitle(getString(R.string.redeem_details))
        // `closeAction` is nullable, so the back button does nothing when it is unset.
        backHeaderView.setBackAction { closeAction?.call() }

        NetworkMessageHelper.isShowOffline()

        // Picks the branch from what the transaction recorded (`um.item`), but checks current
        // availability through `um.giftCard` or `um.customReward`. A missing current item shows
        // the unavailable dialog.
        imageView.setOnClickListener f@{
            val ct = this.context ?: return@f
            val um = model ?: return@f
            val points = points ?: return@f
            val order = um.item.giftCardOrder
            val customReward = um.item.customReward
            if (order != null) {
                // `return@f` with the dialog call ends the lambda after the dialog is shown.
                if (um.giftCard == null) return@f showUnavailableDialog(ct)
                val activity = activity ?: return@f
                // Reads `giftCard` again to get a non-null local for the calls below.
                val gc = um.giftCard ?: return@f
                val rewardBrand = WalletHelper.getRewardBrand(gc)
                val rbUIModel = RewardBrandUIModel(rewardBrand, points)
                RedeemGiftCardActivity.startActivity(activity, rbUIModel)
            } else if (customReward != null) {
                val cr = um.customReward ?: return@f showUnavailableDialog(ct)
                val id = cr.id
                val qty = cr.quantityInStock
                // Missing stock counts as 0 available.
                val availableQty = qty?.toInt() ?: 0
                val pointCost = cr.cost.toInt()
                val unlimited = cr.unlimited
                RewardDetailActivity.startActivity(ct, id, points, availableQty, pointCost, unlimited)
            }
        }
    }

    /**
     * The dialog has a single button, and any result from it closes this fragment through
     * `closeAction`.
     */
    private fun showUnavailableDialog(ct: Context) {
        val dialog = ConfirmDialog(
            ct,
            R.drawable.attention,
            ct.getString(R.string.sorry_this_item_currently_unavailable),
            ct.getString(R.string.okay)
        ).apply { hideSubBtn() }

        dialog.showForResult().subscribe { this.closeAction?.call() }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // A sync is started on every resume. The old subscription is dropped first, so only one
        // listener writes `points`. If the store is missing, the subscription becomes null and
        // `points` keeps its last value.
        SyncEmployeeWalletAction().start()
        subscription?.unsubscribe()
        subscription = StoreFactory.get(WalletStore::class.java)?.walletPointSource?.subscribe { points = it }
    }

    override fun onDestroyView() {
        // Unsubscribes before the view goes away, so no point update arrives afterwards. The next
        // resume subscribes again.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroyView()
    }
}
