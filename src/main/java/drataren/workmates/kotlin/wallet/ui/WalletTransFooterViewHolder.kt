/*
 * Footer row of a paged wallet transaction list, shown or hidden by a Boolean stream instead of by
 * bound items.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.shared.utilities.UIHelper

class WalletTransFooterViewHolder(itemView: View, obsSource: Observable<Boolean>?)
    : PagingViewHolder<WalletTransactionUIModel>(itemView) {

    // Shows the footer while the source reports more data is loading
    val dataInfo: DataInfo<Boolean> = object : DataInfo<Boolean>() {
        override fun source(): Observable<Boolean>? {
            return obsSource
        }

        override fun onData(data: Boolean) {
            UIHelper.setVisibility(itemView, data)
        }
    }

    /**
     * Nothing is bound per item, because the footer's visibility comes only from dataInfo.
     */
    override fun bindData(model: WalletTransactionUIModel) {

    }
}
