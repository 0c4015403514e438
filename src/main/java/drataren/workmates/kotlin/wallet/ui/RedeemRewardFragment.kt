/*
 * Shows one wallet reward and lets the user enter how many to redeem with the points passed in.
 * setupDataInfo maps each wallet store state to the reward whose id matches rewardId, and onData
 * stores the unit cost and the allowed quantity range. The quantity field's watcher reads those
 * fields on every edit to enable or disable the redeem action, show the total and the error line.
 * The redeem action posts the reward id and the current quantity, and RedeemResultAction closes
 * the screen on success.
 */
package drataren.workmates.kotlin.wallet.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.Observable

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class RedeemRewardFragment(val rewardId: String? = null,
                           val points: Int = 0): FragmentBase() {

    override fun getViewResId() : Int {
        return R.layout.view_redeem_reward_fragment
    }

    private lateinit var headerActionView: HeaderActionView
    private lateinit var txtName: TextView
    private lateinit var txtError: TextView
    private lateinit var imgEmpty: ImageView
    private lateinit var errorView: ViewGroup
    private lateinit var txtBalance: TextView
    private lateinit var txtUnitCost: TextView
    private lateinit var edtQuantity: EditText
    private lateinit var txtTotalCost: TextView
    private lateinit var txtAvailability: TextView
    private lateinit var imgReward: RatioImageView

    /**
     * The bounds start at 1..1 until onData replaces them; when maxValue becomes 0, minValue
     * becomes 0 too, and the quantity > 0 check then rejects every entry.
     */
    private var minValue = 1
    private var maxValue = 1
    private var costValue = 0
    /**
     * Stays 0.0 until onData runs, so totals computed before then show 0.
     */
    private var unitCostValue = 0.0
    /**
     * Last parsed entry from the quantity field, kept for the redeem action to post.
     */
    private var quantity = 0L

    override fun onInitView(view: View) {
        txtName = view.findViewById(R.id.txtName)
        txtError = view.findViewById(R.id.txtError)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        imgReward = view.findViewById(R.id.imgReward)
        errorView = view.findViewById(R.id.errorView)
        txtBalance = view.findViewById(R.id.txtBalance)
        txtUnitCost = view.findViewById(R.id.txtUnitCost)
        edtQuantity = view.findViewById(R.id.edtQuantity)
        txtTotalCost = view.findViewById(R.id.txtTotalCost)
        txtAvailability = view.findViewById(R.id.txtAvailability)
        headerActionView = view.findViewById(R.id.headerActionView)

        val radius = UIHelper.convertDpToPx(resources, 4f)
        imgReward.setRadius(radius, 0f, radius, 0f)

        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setCancelText(getString(R.string.cancel))
        headerActionView.setTitle(getString(R.string.redeem_points))
        txtTotalCost.text = "0pts"
        // The width flags never pad here, since the number has at least one character and the
        // suffix at least two, so the number and the suffix from getPluralText are joined with no
        // space.
        txtBalance.text = String.format("%1s%2s",
                points.toString(),
                StringHelper.getPluralText(points, "pt", "pts"))

        edtQuantity.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(text: Editable?) {
                // Empty text hides the error and disables the action; "07" parses to 0 and shows
                // the minimum message; if parseLong returns its Long.MAX_VALUE argument, the entry
                // lies above maxValue and shows the maximum message.
                var valStr = text?.toString() ?: ""
                var validBase = !StringHelper.isEmpty(valStr)
                // A leading zero counts as no quantity
                quantity = if (validBase && valStr[0] != '0')
                        StringHelper.parseLong(valStr, Long.MAX_VALUE) else 0
                var valid = quantity > 0 && quantity in minValue..maxValue
                // The error row appears only for non-empty text that fails the range check.
                ShareHelper.visibleView(errorView, validBase && !valid)
                headerActionView.enableAction(valid)
                // Computed even for invalid entries, e.g. unit cost 2.5 and quantity 4 give 10.0.
                var totalCost = unitCostValue * quantity
                txtTotalCost.text = String.format("%1s%2s", StringHelper.getDoubleStr(totalCost),
                        StringHelper.getPluralText(totalCost, "pt", "pts"))
                if (!valid && validBase) {
                    // Example: with maxValue 10, entering 12 picks the maximum message filled with
                    // "10".
                    var errPair = if (quantity < minValue)
                                Pair(minValue, R.string.minimum_allowed_quantity)
                            else Pair(maxValue, R.string.maximum_allowed_quantity)
                    txtError.text = String.format(resources.getString(errPair.second), errPair.first.toString())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // The first lambda runs the redeem, the second the cancel; the redeem posts only with a
        // context, a reward id and a positive quantity.
        headerActionView.setActionListener({
            var ctx = context;
            // A local copy lets the null check cover the exact value passed to the JSON body.
            var rewardId = rewardId
            if (ctx != null && rewardId != null && quantity > 0) {
                var url = UrlHelper.redeemRewardUrl()
                // Both fields go into the body as strings, e.g. quantity 3 becomes "3".
                var input = JsonHelper.jsonString("customRewardId", "quantity",
                        rewardId, quantity.toString())
                // The keyboard is hidden before the post so it is not left open while
                // RedeemResultAction handles the result.
                UIHelper.hideKeyboard(edtQuantity)
                ShareHelper.executePostAction(ctx, url, input, RedeemResultAction(this))
            }
        }, {closeAction?.call()})

        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimaryDark))
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object: DataInfo<RewardUIModel>() {

            override fun source(): Observable<RewardUIModel>? {
                // No matching reward, or a null rewardId, yields a default CustomReward, which
                // keeps the mapper from emitting null, since RxJava 2 map does not allow it; a
                // missing store makes the source null.
                return StoreFactory.getStore(WalletStore::class.java)?.obsState()?.map {
                    return@map it.customRewards.firstOrNull { it.id == rewardId }
                            ?.let {RewardUIModel(it, points, 0)} ?: kotlin.run {
                        val reward = CustomReward()
                        RewardUIModel(reward, points, 0)
                    }
                }
            }

            override fun onData(data: RewardUIModel) {
                // A cost below 1 counts as 1, which keeps the division below from reaching zero.
                // maxCost truncates fractional costs, so 2.7 becomes 2; quantity and total use the exact cost.
                var maxCost = data.item.cost.let {
                    if (it < 1.0) 1 else it.toInt()
                }

                // Unlimited rewards, or rewards with no stock figure, leave stock out of the
                // limit.
                var maxStock = if (data.item.unlimited) Int.MAX_VALUE
                        else (data.item.quantityInStock?.toInt() ?: Int.MAX_VALUE)
                var hasImage = !StringHelper.isEmpty(data.item.imageResourceId)
                unitCostValue = data.item.cost.coerceAtLeast(1.0)
                // Example: 25 points at cost 2.5 allow 10; with 4 in stock maxValue is 4. With 1
                // point at cost 3, 0.33 truncates to 0, so maxValue and minValue are both 0.
                var maxPoint = points.toDouble() / unitCostValue
                maxValue = maxStock.coerceAtMost(maxPoint.toInt())
                minValue = if (maxValue > 0) 1 else 0
                costValue = maxCost

                // The image is loaded only when a resource id exists; otherwise the placeholder
                // shown below stands in.
                if (hasImage) {
                    var url = WebApiUrl.getCropResourceUrl(data.item.imageResourceId,
                            data.item.imageResourceCropParametersCsv)
                    ImageHelper.loadImageFromApi(imgReward, url, null)
                }
                txtName.text = data.item.name
                // Shows the raw cost, so a 0.5 cost displays 0.5 while totals use the clamped 1.0.
                txtUnitCost.text = String.format("%1s%2s",
                        StringHelper.getDoubleStr(data.item.cost),
                        StringHelper.getPluralText(data.item.cost, "pt", "pts"))
                // The stock count appears only for limited rewards with a known stock; every other
                // case reads as unlimited.
                txtAvailability.text = if (!data.item.unlimited && data.item.quantityInStock != null)
                    StringHelper.getDoubleStr(data.item.quantityInStock) else getString(R.string.unlimited)

                UIHelper.setVisibility(imgReward, hasImage)
                UIHelper.setVisibility(imgEmpty, !hasImage)
            }
        });
    }
}
