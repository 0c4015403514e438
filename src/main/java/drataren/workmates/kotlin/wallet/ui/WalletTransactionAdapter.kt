/*
 * A paging adapter for wallet transactions that only supplies the item holder through
 * onCreateHolder; every other adapter step is inherited from PagingDetectAdapter.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel

class WalletTransactionAdapter : PagingDetectAdapter<WalletTransactionUIModel, PagingViewHolder<WalletTransactionUIModel>>() {
    /**
     * Returns the PagingViewHolder type the base adapter works with; viewType is not consulted.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<WalletTransactionUIModel> {
        // attachToRoot is false, so the RecyclerView attaches the view later.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.wallet_transaction_item, parent, false)
        return WalletTransactionViewHolder(itemView)
    }
}
