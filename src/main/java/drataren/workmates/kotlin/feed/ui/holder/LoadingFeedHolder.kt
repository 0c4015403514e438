/*
 * Loading placeholder row made of three blocks whose animations are switched on and off together.
 * The nullable fields let a block without a loadingView be skipped.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.shared.ui.view.LoadingLayout

class LoadingFeedHolder(view: View) : LoadingHolder(view) {
    private val firstView: View = view.findViewById(R.id.firstView)
    private val thirdView: View = view.findViewById(R.id.thirdView)
    private val secondView: View = view.findViewById(R.id.secondView)

    private var loading1: LoadingLayout? = null
    private var loading3: LoadingLayout? = null
    private var loading2: LoadingLayout? = null
    /**
     * Each block contains the same loadingView id, so each lookup starts from its own block; a
     * lookup from the row root would find only the first match.
     */
    init {
        loading1 = firstView.findViewById(R.id.loadingView)
        loading3 = thirdView.findViewById(R.id.loadingView)
        loading2 = secondView.findViewById(R.id.loadingView)
    }

    override fun toggleLoading(value: Boolean) {
        loading1?.toggleAnimation(value)
        loading2?.toggleAnimation(value)
        loading3?.toggleAnimation(value)
    }
}
