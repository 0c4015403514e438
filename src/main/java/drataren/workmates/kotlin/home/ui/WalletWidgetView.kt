/*
 * Inflates a wallet card into this layout and lets the user switch it between a points panel and a
 * collapsed view, or jump to the wallet and history screens. The two toggle handlers pass opposite
 * flags to the same three views. bindData supplies the point count that is shown and later passed
 * to the history screen.
 */
package drataren.workmates.kotlin.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.wallet.ui.HistoryActivity
import drataren.workmates.wallet.ui.WalletActivity

class WalletWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Holds the value from the last bindData call and stays 0 until then. The header tap forwards
     * it to HistoryActivity.
     */
    private var points: Int = 0

    /**
     * This must run before the property initializers below, because Kotlin runs init blocks and
     * initializers in declaration order. Otherwise findViewById would find nothing and the
     * non-null fields would fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_wallet_widget, this)
    }

    private val walletPointView: View = findViewById(R.id.walletPointView)
    private val closeWalletView: View = findViewById(R.id.closeWalletView)
    private val openWalletView: View = findViewById(R.id.openWalletView)
    private val imgCloseWallet: ImageView = findViewById(R.id.imgCloseWallet)
    private val imgOpenWallet: ImageView = findViewById(R.id.imgOpenWallet)
    private val txtPointText: TextView = findViewById(R.id.txtPointText)
    private val headerView: View = findViewById(R.id.headerView)
    private val txtRedeem: TextView = findViewById(R.id.txtRedeem)
    private val txtPoint: TextView = findViewById(R.id.txtPoint)

    init {
        // Collapsing flips each of the three views' flags relative to the expand handler, so the
        // two taps undo each other.
        imgCloseWallet.setOnClickListener {
            ShareHelper.invisibleView(walletPointView, true)
            ShareHelper.invisibleView(closeWalletView, false)
            ShareHelper.invisibleView(openWalletView, true)
        }

        imgOpenWallet.setOnClickListener {
            ShareHelper.invisibleView(walletPointView, false)
            ShareHelper.invisibleView(closeWalletView, true)
            ShareHelper.invisibleView(openWalletView, false)
        }

        txtRedeem.setOnClickListener {
            WalletActivity.startActivity(this.context)
        }
        headerView.setOnClickListener {
            HistoryActivity.startActivity(context, points)
        }
    }

    fun bindData(point: Int) {
        points = point
        txtPoint.text = ShareHelper.formatNumber(point)
        // The unit label follows the same count, choosing between "pt" and "pts".
        txtPointText.text = StringHelper.getPluralText(point, "pt", "pts")
    }
}
