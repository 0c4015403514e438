/*
 * Shows the details of one wallet transaction, identified by transactionId, and opens the related
 * post or a redeem or reward-detail screen from it. onInitView binds the views, resolves the
 * colors and wires the click handlers. setupDataInfo registers one observable source, and its
 * onData stores the model and fills in the text, images and visibility. onFragmentResume starts
 * the sync actions and subscribes to the store's point balance, and onFragmentPause unsubscribes.
 * The image click needs both the model and the points, so it does nothing until the data and a
 * balance value have arrived.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Context
import android.view.Gravity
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
import drataren.workmates.kotlin.wallet.action.SyncWalletTransDetailAction
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetailUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.dialog.ConfirmDialog
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.comment.ui.CommentListActivity
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import drataren.workmates.wallet.ui.RedeemGiftCardActivity
import drataren.workmates.wallet.ui.RewardDetailActivity

import rx.Subscription

/**
 * transactionId is used both to observe the detail in setupDataInfo and to start its sync in
 * onFragmentResume.
 */
class WalletTransDetailFragment public constructor(val transactionId: String): FragmentBase() {
    private lateinit var txtPoint: TextView
    private lateinit var txtViewPost: TextView
    private lateinit var imgEmpty: ImageView
    private lateinit var imgReward: RatioImageView
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var txtDate: TextView
    private lateinit var txtName: TextView
    private lateinit var txtMessage: TextView
    private lateinit var txtOrder: TextView
    private lateinit var txtKudos: TextView
    private lateinit var txtPerson: TextView
    private lateinit var txtTransType: TextView
    private lateinit var txtQuantity: TextView
    private lateinit var backHeaderView: BackHeaderView
    private lateinit var transactionView: ViewGroup
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var imageView: ViewGroup
    private lateinit var quantityView: ViewGroup
    private lateinit var postView: View
    private lateinit var personView: View
    private lateinit var pointView: View
    private lateinit var orderView: View
    private lateinit var kudosView: View
    /**
     * These stay 0 until onInitView resolves them from the view's context.
     */
    private var activeColor: Int = 0
    private var inActiveColor: Int = 0
    private var activePointColor: Int = 0
    /**
     * Null until the wallet store emits a balance; while null, taps on imageView are ignored.
     */
    private var points: Int? = null
    /**
     * postId and groupId come from the transaction's kudos in onData and are read by the
     * txtViewPost click handler.
     */
    private var postId: String? = null
    private var groupId: String? = null
    /**
     * Set only by onData, and only for a transaction whose item id is not empty.
     */
    private var model: WalletTransactionDetailUIModel? = null
    /**
     * Replaced on every resume and unsubscribed on every pause.
     */
    private var subscription: Subscription? = null

    override fun onInitView(view: View) {
        this.txtDate = view.findViewById(R.id.txtDate)
        this.txtName = view.findViewById(R.id.txtName)
        this.txtPoint = view.findViewById(R.id.txtPoint)
        this.txtOrder = view.findViewById(R.id.txtOrder)
        this.imgEmpty = view.findViewById(R.id.imgEmpty)
        this.postView = view.findViewById(R.id.postView)
        this.txtKudos = view.findViewById(R.id.txtKudos)
        this.txtPerson = view.findViewById(R.id.txtPerson)
        this.imgReward = view.findViewById(R.id.imgReward)
        this.pointView = view.findViewById(R.id.pointView)
        this.orderView = view.findViewById(R.id.orderView)
        this.kudosView = view.findViewById(R.id.kudosView)
        this.imageView = view.findViewById(R.id.imageView)
        this.personView = view.findViewById(R.id.personView)
        this.txtMessage = view.findViewById(R.id.txtMessage)
        this.txtQuantity = view.findViewById(R.id.txtQuantity)
        this.txtViewPost = view.findViewById(R.id.txtViewPost)
        this.imgGiftCard = view.findViewById(R.id.imgGiftCard)
        this.txtTransType = view.findViewById(R.id.txtTransType)
        this.quantityView = view.findViewById(R.id.quantityView)
        this.backHeaderView = view.findViewById(R.id.backHeaderView)
        this.transactionView = view.findViewById(R.id.transactionView)
        this.loadingIndicator = view.findViewById(R.id.loadingIndicator)

        // The colors are resolved once here so that onData can choose between them without needing
        // a context.
        this.activeColor = ShareHelper.getColor(view.context, R.color.text_primary_color)
        this.inActiveColor = ShareHelper.getColor(view.context, R.color.text_second_color)
        this.activePointColor = ShareHelper.getColor(view.context, R.color.wallet_positive_point)

        // The 4dp value is converted to pixels and used as the corner radius for both the gift
        // card image and the reward image.
        val round = UIHelper.convertDpToPx(this.resources, 4f)
        this.imgReward.setScaleWidth(0.54f)
        this.imgGiftCard.setRadius(round)
        this.imgReward.setRadius(round)

        this.backHeaderView.setTitle(this.getString(R.string.transaction_details))
        this.backHeaderView.setBackAction { this.closeAction?.call() }
        this.txtViewPost.setOnClickListener {
            // Before data arrives, and for transactions without a kudos post id, the tap is
            // ignored.
            if (StringHelper.isEmpty(postId)) return@setOnClickListener
            CommentListActivity.startActivity(it.context, groupId, postId)
        }
        // Context, model and points must all be present, otherwise the tap returns silently.
        this.imageView.setOnClickListener {
            val context = this.context ?: return@setOnClickListener
            val model = this.model ?: return@setOnClickListener
            val points = this.points ?: return@setOnClickListener
            // The branch is chosen by the transaction's reward, but redeeming needs
            // model.giftCard. If giftCard is missing, the unavailable dialog is shown instead, and
            // dismissing it closes this screen.
            if (model.item.reward != null) {
                if (model.giftCard == null) {
                    this.showUnavailableDialog(context)
                    return@setOnClickListener
                }
                val activity = this.activity ?: return@setOnClickListener
                val rewardBrand = WalletHelper.getRewardBrand(model.giftCard!!)
                // The current wallet balance from the store is passed along with the brand.
                val brandUIModel = RewardBrandUIModel(rewardBrand, points)
                RedeemGiftCardActivity.startActivity(activity, brandUIModel)
            }
            else if (model.item.customReward != null) {
                val cr = model.customReward
                if (cr == null) {
                    this.showUnavailableDialog(context)
                    return@setOnClickListener
                }
                // A null quantityInStock is passed as 0, and cost is converted to Int.
                RewardDetailActivity.startActivity(context, cr.id, points,
                        cr.quantityInStock?.toInt() ?: 0, cr.cost.toInt(), cr.unlimited)
            }
        }
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf<DataInfo<*>>(object: DataInfo<WalletTransactionDetailUIModel>() {
            override fun source(): Observable<WalletTransactionDetailUIModel>? {
                return WalletHelper.obsWalletTransDetail(this@WalletTransDetailFragment.transactionId)
            }

            override fun onData(data: WalletTransactionDetailUIModel) {
                // A model with an empty item id is skipped, so model stays unset and the loading
                // indicator is not hidden.
                if (StringHelper.isEmpty(data.item.id)) return
                this@WalletTransDetailFragment.model = data

                val trs = data.item
                val item = trs.reward
                val person = data.employee
                val customReward = trs.customReward
                // The transaction's own message is preferred, and the kudos message is the
                // fallback.
                val message = if (trs.message != null) trs.message else trs.kudos?.message

                // Received and transferred points use the same layout as kudos: start-aligned date
                // and a visible type label.
                val isKudos = (trs.type == TransactionType.Kudos
                        || trs.type == TransactionType.TransferPoints
                        || trs.type == TransactionType.ReceivePoints)
                // Only custom rewards with an image resource id get the reward image.
                val isImageResource = !StringHelper.isEmpty(customReward?.imageResourceId)
                // Only Deposit counts as positive. Every other point type is shown with "-" and
                // the primary color.
                val isPositive = (trs.pointsTransactionType == TransactionPointType.Deposit)
                // "To" is used only for TransferPoints. Kudos and ReceivePoints read "From".
                val personSymbol = if (trs.type == TransactionType.TransferPoints) "To" else "From"

                this@WalletTransDetailFragment.postId = trs.kudos?.postId
                this@WalletTransDetailFragment.groupId = trs.kudos?.groupId
                this@WalletTransDetailFragment.txtKudos.text = trs?.kudos?.badge?.name
                this@WalletTransDetailFragment.txtDate.text = DateHelper.fullDateTimeStr(trs.updatedOn)
                this@WalletTransDetailFragment.txtOrder.text = WalletHelper.getOrderString(item?.orderId)
                // A 600-character message becomes its first 500 characters plus "...". A message
                // of exactly 500 characters is left unchanged.
                this@WalletTransDetailFragment.txtMessage.text = if (message != null && message.length > 500) message.substring(0, 500) + "..." else message
                // The 1 and 2 in %1s and %2s are minimum widths, not argument indexes, so they
                // only pad shorter strings. The result is, for example, "To " followed by the full
                // name.
                this@WalletTransDetailFragment.txtPerson.text = if (person != null) String.format("%1s %2s", personSymbol, person?.fullName) else null

                // A gift card reward takes precedence over a custom reward. The gift card branch
                // clears the background that the custom reward branch sets.
                if (item != null) {
                    this@WalletTransDetailFragment.imageView.background = null
                    // The "$" before % is not a Kotlin template here, so points 25 gives "$25 Gift
                    // Card from " plus the brand name, or an empty name if there is no brand.
                    this@WalletTransDetailFragment.txtName.text = String.format("$%1s Gift Card from %2s", trs.points, item.brand?.name ?: "")
                    ImageHelper.loadImageFromApi(this@WalletTransDetailFragment.imgGiftCard, item.brand?.image, null)
                }
                else if (customReward != null) {
                    this@WalletTransDetailFragment.txtName.text = customReward.brandName
                    this@WalletTransDetailFragment.imageView.setBackgroundResource(R.drawable.bg_round_white)
                    this@WalletTransDetailFragment.txtQuantity.text = String.format("x %s", customReward.quantity)
                    if (!StringHelper.isEmpty(customReward.imageResourceId)) {
                        val resourceId = customReward.imageResourceId
                        val cropParam = customReward.imageResourceCropParametersCsv
                        // The image URL is built from the resource id and its crop parameters CSV.
                        ImageHelper.loadImage(this@WalletTransDetailFragment.imgReward, WebApiUrl.getCropResourceUrl(resourceId, cropParam))
                    }
                }

                // The sign, the points and the plural text are joined, for example "+" and 25 give
                // "+25 " followed by the plural text. The %3s width pads only text shorter than 3
                // characters.
                this@WalletTransDetailFragment.txtPoint.text = String.format("%1s%s %3s", if (isPositive) "+" else "-", trs.points,
                        StringHelper.getPluralText(trs.points,"Point", "Points"))
                this@WalletTransDetailFragment.txtDate.gravity = if (isKudos) Gravity.START else Gravity.CENTER
                if (isKudos) {
                    this@WalletTransDetailFragment.txtTransType.text =
                            when(trs.type) {
                                TransactionType.Kudos -> "Kudos"
                                TransactionType.ReceivePoints -> "Receive Points"
                                TransactionType.TransferPoints -> "Transfer Points"
                                else -> ""
                            }
                }
                this@WalletTransDetailFragment.txtPoint.setTextColor(if (isPositive) this@WalletTransDetailFragment.activePointColor else this@WalletTransDetailFragment.activeColor)
                // Without an employee, or with an inactive one, the person text uses the secondary
                // color.
                this@WalletTransDetailFragment.txtPerson.setTextColor(if (person != null && person.isActive) this@WalletTransDetailFragment.activeColor else this@WalletTransDetailFragment.inActiveColor)
                this@WalletTransDetailFragment.loadingIndicator.hideIndicator()

                // imgEmpty is shown only when there is neither a gift card nor a custom reward
                // image. The name and the image area are shown when either kind of reward exists.
                UIHelper.setVisibility(this@WalletTransDetailFragment.imgReward, isImageResource)
                UIHelper.setVisibility(this@WalletTransDetailFragment.transactionView, true)
                UIHelper.setVisibility(this@WalletTransDetailFragment.orderView, item != null)
                UIHelper.setVisibility(this@WalletTransDetailFragment.imgGiftCard, item != null)
                UIHelper.setVisibility(this@WalletTransDetailFragment.txtTransType, isKudos)
                UIHelper.setVisibility(this@WalletTransDetailFragment.personView, data.employee != null)
                UIHelper.setVisibility(this@WalletTransDetailFragment.quantityView, customReward != null)
                UIHelper.setVisibility(this@WalletTransDetailFragment.imgEmpty, item == null && !isImageResource)
                UIHelper.setVisibility(this@WalletTransDetailFragment.txtMessage, !StringHelper.isEmpty(message))
                // The post link and the badge appear only for Kudos, not for point transfers.
                UIHelper.setVisibility(this@WalletTransDetailFragment.postView, trs.type == TransactionType.Kudos)
                UIHelper.setVisibility(this@WalletTransDetailFragment.kudosView, trs.type == TransactionType.Kudos)
                UIHelper.setVisibility(this@WalletTransDetailFragment.txtName, item != null || customReward != null)
                UIHelper.setVisibility(this@WalletTransDetailFragment.imageView, item != null || customReward != null)
            }
        })
    }

    private fun showUnavailableDialog(ct: Context) {
        // The dialog has a single button, and any result it emits closes this screen through
        // closeAction.
        val confirmDialog = ConfirmDialog(ct, R.drawable.attention, ct.getString(R.string.sorry_this_item_currently_unavailable), ct.getString(R.string.okay))
        confirmDialog.hideSubBtn()
        confirmDialog.showForResult().subscribe {
            this.closeAction?.call()
        }
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        // Unsubscribing stops balance updates while the screen is paused.
        this.subscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Both syncs run on every resume, so the balance and the detail are refreshed each time
        // the screen returns.
        SyncEmployeeWalletAction().start()
        SyncWalletTransDetailAction(this.transactionId).start()
        // If the store is not available, subscription becomes null and points keeps its previous
        // value.
        this.subscription = StoreFactory.get(WalletStore::class.java)
                ?.walletPointSource
                ?.subscribe{e: Int -> this.points = e}
    }

    override fun getViewResId(): Int {
        return R.layout.view_wallet_trans_detail_fragment
    }
}
