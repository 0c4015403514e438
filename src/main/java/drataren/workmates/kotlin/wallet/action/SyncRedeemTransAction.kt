/*
 * Loads redeem transaction history page by page and merges each page into the wallet state, only
 * while settings report kudos with rewards. executeAsync reads the current state to decide whether
 * to fetch and which page to ask for. applyAsyncChanged tells the state whether the result is the
 * latest data or an older page.
 */
package drataren.workmates.kotlin.wallet.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.wallet.model.RedeemTransaction
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.setting.store.SettingStore
import drataren.workmates.shared.model.DetectResult

class SyncRedeemTransAction(private val syncType: SyncType) :
    StateAsyncAction<WalletState, DetectResult<RedeemTransaction>>() {
    override fun isValid(): Boolean =
        SettingStore.instance.isKudosWithReward

    override fun getStore(): StoreBase<WalletState>?
        = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(s: WalletState?): Observable<DetectResult<RedeemTransaction>>? {
        val items = s?.redeemTransactions
        val count = if (s != null && items != null) items.size else 0

        // A CHANGED sync is skipped, with null returned and no request made, once any redeem
        // transaction is loaded, so it only fetches into an empty or absent list.
        if (count > 0 && syncType == SyncType.CHANGED) {
            return null
        }

        // Next page index, based on how many items are already loaded
        val page = if (syncType == SyncType.MORE) {
            val pageSize = 20
            // The index counts full pages already held: 40 items gives 2.0, page 2; 45 items gives
            // 2.25, floored to 2, so the partly loaded last page is requested again.
            Math.floor((count.toFloat() / pageSize).toDouble()).toInt()
        } else {
            0
        }

        // This page size of 20 must match pageSize above, or the computed index points at the
        // wrong items.
        return NetworkHelper.obsGet(
            UrlHelper.redeemTransactionUrl(page, 20),
            object : TypeToken<DetectResult<RedeemTransaction>>() {}.type
        )
    }

    override fun applyAsyncChanged(
        state: WalletState?,
        updated: DetectResult<RedeemTransaction>?
    ): WalletState? {
        // Any type other than LATEST and CHANGED, such as MORE, is passed on as not latest.
        val isLatest = syncType == SyncType.LATEST || syncType == SyncType.CHANGED
        return if (updated != null && state != null) {
            state.updateRedeemTransactions(updated, isLatest)
        } else {
            null
        }
    }
}
