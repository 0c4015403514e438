/*
 * Reuses the history request of SyncWalletTransactionAction with the given time as its date, and
 * appends the page to the held list instead of replacing it.
 */
package drataren.workmates.wallet.store.action;

import java.util.Date;

import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.store.WalletStore;

/**
 * Loads the page of the wallet history older than the given time and adds it.
 */
public class SyncNextWalletTransactionAction extends SyncWalletTransactionAction {
    private final Date _before;

    public SyncNextWalletTransactionAction(Date before) {
        _before = before;
    }

    @Override
    protected Date getDate() {
        return _before;
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, PagingResult<WalletTransaction> result) {
        // A null page leaves both the list and the has-more flag untouched.
        if (result == null)
            return;
        state.addTransactions(result.items);
        // Only this load and the newest-page load update the has-more flag.
        state.setHasMoreTransactions(result.itemsLeft);
    }
}
