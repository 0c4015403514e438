/*
 * Loads wallet transactions by date-keyed paging and merges them into the wallet state, only while
 * settings report kudos with rewards. isRefresh drops the reference date and is passed on to
 * updateWalletTransactions. isNewer sets the direction of both the request and the date search
 * over loaded items.
 */
package drataren.workmates.kotlin.wallet.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import java.util.Date

import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.wallet.model.WalletTransaction
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.setting.store.SettingStore

class SyncWalletTransAction(private val isRefresh: Boolean, private val isNewer: Boolean) :
    StateAsyncAction<WalletState, PagingModel<WalletTransaction>>() {
    override fun isValid(): Boolean =
        SettingStore.instance.isKudosWithReward

    override fun getStore(): StoreBase<WalletState>?
        = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(s: WalletState?): Observable<PagingModel<WalletTransaction>>? {
        // Newest (or oldest) update date among loaded transactions, used as paging reference
        val refDate = if (isRefresh) {
            null
        } else {
            // Starting from null, the first transaction sets the reference. After that, with
            // isNewer a transaction replaces it when DateHelper.compare(previous, its date) is
            // below zero, and without isNewer when it is above zero. Equal dates keep the current
            // pick. An empty or missing list leaves the date null, as in a refresh.
            s?.walletTransactions?.fold(null) { previous: Date?, transaction ->
                when {
                    previous == null -> {
                        // If this updatedOn is null the reference stays null, so the next
                        // transaction takes over unconditionally.
                        transaction.updatedOn
                    }
                    isNewer && DateHelper.compare(previous, transaction.updatedOn) < 0 -> {
                        transaction.updatedOn
                    }
                    !isNewer && DateHelper.compare(previous, transaction.updatedOn) > 0 -> {
                        transaction.updatedOn
                    }
                    else -> {
                        previous
                    }
                }
            }
        }

        return NetworkHelper.obsGet(
            UrlHelper.walletTransactionUrl(isNewer, refDate, 20),
            object : TypeToken<PagingModel<WalletTransaction>>() {}.type
        )
    }

    override fun applyAsyncChanged(
        state: WalletState?,
        updated: PagingModel<WalletTransaction>?
    ): WalletState? =
        if (updated != null && state != null) {
            state.updateWalletTransactions(updated, isRefresh)
        } else {
            null
        }
}
