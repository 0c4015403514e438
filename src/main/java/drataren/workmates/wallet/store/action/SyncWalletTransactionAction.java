/*
 * Requests one page of wallet transactions from a URL built from getDate and isAfter, and replaces
 * the store's list with it. SyncNextWalletTransactionAction and
 * SyncPreviousWalletTransactionAction override those two hooks and the apply step to page in older
 * or newer items.
 */
package drataren.workmates.wallet.store.action;

import com.google.gson.reflect.TypeToken;

import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;

/**
 * Loads the newest page of the wallet history and replaces the one held.
 */
public class SyncWalletTransactionAction extends AsyncActionBase<WalletStore.State, PagingResult<WalletTransaction>> {
    @Override
    protected Observable<PagingResult<WalletTransaction>> backgroundExecutor() {
        // The anonymous TypeToken keeps the generic PagingResult<WalletTransaction> type for
        // parsing, which a plain class literal would lose to erasure.
        return NetworkHelper.rxNetwork.get(new TypeToken<PagingResult<WalletTransaction>>() {
        }.getType(), WebApiUrl.getEmployeeWalletTransactionUrl(getDate(), isAfter(), -1), (PagingResult<WalletTransaction>) null);
    }

    /**
     * With the defaults of a null date and isAfter false, the request is for the newest page.
     */
    protected Date getDate() {
        return null;
    }

    protected boolean isAfter() {
        return false;
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, PagingResult<WalletTransaction> result) {
        // A null page keeps whatever list is already held.
        if (result == null)
            return;
        state.refreshTransactions(result.items);
        state.setHasMoreTransactions(result.itemsLeft);
    }

    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }
}
