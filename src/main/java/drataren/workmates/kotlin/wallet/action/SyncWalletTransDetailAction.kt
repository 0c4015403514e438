/*
 * Fetches the full detail of one wallet transaction, chosen by transId, and stores it through
 * updateWalletTransDetail. Unlike the wallet transaction list sync, this class does not override
 * isValid.
 */
package drataren.workmates.kotlin.wallet.action

import io.reactivex.Observable

import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetail
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

class SyncWalletTransDetailAction(val transId: String) :
    AsyncAction<WalletState, WalletTransactionDetail>() {
    override fun getStore(): StoreBase<WalletState>?
        = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(): Observable<WalletTransactionDetail> =
        NetworkHelper.obsGet(
            UrlHelper.walletTransDetailUrl(transId),
            WalletTransactionDetail::class.java
        )

    override fun applyAsyncChanged(
        state: WalletState?,
        updated: WalletTransactionDetail?
    ): WalletState? =
        if (updated != null && state != null) {
            state.updateWalletTransDetail(updated)
        } else {
            null
        }
}
