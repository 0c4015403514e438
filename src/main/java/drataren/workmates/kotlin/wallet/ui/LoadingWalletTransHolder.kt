/*
 * Placeholder holder for wallet transaction lists that passes toggleLoading on to its three
 * placeholder views.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.shared.ui.view.LoadingLayout

class LoadingWalletTransHolder(view: View) : LoadingHolder(view) {

    private val firstView = view.findViewById<View>(R.id.firstView)
    private val thirdView = view.findViewById<View>(R.id.thirdView)
    private val secondView = view.findViewById<View>(R.id.secondView)

    /**
     * The is-checks animate only views that are LoadingLayout; null or other views are skipped.
     */
    override fun toggleLoading(value: Boolean) {
        if (firstView is LoadingLayout) firstView.toggleAnimation(value)
        if (thirdView is LoadingLayout) thirdView.toggleAnimation(value)
        if (secondView is LoadingLayout) secondView.toggleAnimation(value)
    }

}
