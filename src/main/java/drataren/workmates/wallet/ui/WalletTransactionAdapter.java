/*
 * Lists wallet transactions in a header-and-footer recycler adapter, sorted newest first by
 * updatedOn, and hands row binding to WalletTransactionViewHolder.
 */
package drataren.workmates.wallet.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.wallet.model.WalletTransactionUIModel;

public class WalletTransactionAdapter extends HeaderAndFooterRecyclerAdapter<WalletTransactionUIModel, WalletTransactionViewHolder> {

    @Override
    protected int onSort(WalletTransactionUIModel lhs, WalletTransactionUIModel rhs) {
        // Comparing rhs to lhs reverses the natural order, so later updatedOn values come first;
        // both values must be non-null.
        return rhs.transaction.updatedOn.compareTo(lhs.transaction.updatedOn);
    }

    @Override
    protected WalletTransactionViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new WalletTransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_transaction_item, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(WalletTransactionViewHolder holder, int position) {
        // The holder receives the position together with the whole displayed list rather than a
        // single item.
        holder.bindData(position, displayedData);
    }
}
