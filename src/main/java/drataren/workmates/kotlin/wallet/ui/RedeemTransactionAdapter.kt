/*
 * Creates the rows of the paged redeem transaction list, and each created holder gets the same
 * action given to the adapter.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel

class RedeemTransactionAdapter(action: IAction1<in RedeemTransactionUIModel>): PagingDetectAdapter<RedeemTransactionUIModel, PagingViewHolder<RedeemTransactionUIModel>>() {

    /**
     * The unchecked cast widens the action to nullable models for RedeemTransactionViewHolder;
     * generic types are erased at runtime, so it is not checked.
     */
    private val action = action as IAction1<RedeemTransactionUIModel?>

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<RedeemTransactionUIModel> {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false leaves attaching the row to the list, while parent still supplies its
        // layout params.
        val itemView = inflater.inflate(R.layout.view_redeem_trans_item, parent, false)
        return RedeemTransactionViewHolder(itemView, action)
    }
}
