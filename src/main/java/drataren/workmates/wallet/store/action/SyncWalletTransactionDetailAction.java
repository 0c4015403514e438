/*
 * Fetches the detail of one wallet transaction by id and hands it to WalletStore's state through
 * updateTransactionDetail. WalletTransactionDetailUISource later picks a detail out of that
 * store's transactionDetailSource by the same id.
 */
package drataren.workmates.wallet.store.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;

public class SyncWalletTransactionDetailAction extends AsyncActionBase<WalletStore.State, WalletTransactionDetail> {
    private final String _transactionId;

    public SyncWalletTransactionDetailAction(String transactionId) {
        _transactionId = transactionId;
    }

    @Override
    protected Observable<WalletTransactionDetail> backgroundExecutor() {
        // Unlike the history loads, a plain class literal is enough here because
        // WalletTransactionDetail is not generic.
        return NetworkHelper.rxNetwork.get(WalletTransactionDetail.class, WebApiUrl.getWalletTransactionDetailUrl(_transactionId), (WalletTransactionDetail) null);
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, WalletTransactionDetail data) {
        // No null check is made, so whatever the request yields reaches the state.
        state.updateTransactionDetail(data);
    }

    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }
}
