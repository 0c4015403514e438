package drataren.workmates.kotlin.wallet.ui

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.fragment.DataInfo
import drataren.workmates.shared.utilities.UIHelper

/**
 * Shows the footer view while the source reports that more redemptions can be loaded.
 */
class RedeemTransFooterDataInfo(private val obsSource: Observable<Boolean>?, private val view: View) : DataInfo<Boolean>() {
    override fun source(): Observable<Boolean>? {
        return obsSource
    }

    override fun onData(data: Boolean) {
        UIHelper.setVisibility(view, data)
    }
}
