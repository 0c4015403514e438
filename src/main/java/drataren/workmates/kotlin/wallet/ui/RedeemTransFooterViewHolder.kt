/*
 * Footer row of the redeem transaction list: bindData does nothing, and the footer's state comes
 * from a RedeemTransFooterDataInfo built from the given Boolean observable and the row view.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel

class RedeemTransFooterViewHolder(itemView: View, obsResource: Observable<Boolean>?): PagingViewHolder<RedeemTransactionUIModel>(itemView) {

    override fun bindData(data: RedeemTransactionUIModel) { }

    val dataInfo: DataInfo<Boolean> = RedeemTransFooterDataInfo(obsResource, itemView)
}
