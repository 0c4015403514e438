/*
 * Reuses the history request of SyncWalletTransactionAction with the given time and isAfter set to
 * true, and appends whatever comes back.
 */
package drataren.workmates.wallet.store.action;

import java.util.Date;

import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.store.WalletStore;

/**
 * Loads the wallet history newer than the given time and adds it.
 */
public class SyncPreviousWalletTransactionAction extends SyncWalletTransactionAction {
    private final Date _after;

    public SyncPreviousWalletTransactionAction(Date after) {
        _after = after;
    }

    @Override
    protected Date getDate() {
        return _after;
    }

    @Override
    protected boolean isAfter() {
        // The base passes this value straight into getEmployeeWalletTransactionUrl, so true
        // switches the request to the other side of the date.
        return true;
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, PagingResult<WalletTransaction> result) {
        // Unlike the other two history loads, this one never touches the has-more flag, and a null
        // page adds nothing.
        if (result != null)
            state.addTransactions(result.items);
    }
}
