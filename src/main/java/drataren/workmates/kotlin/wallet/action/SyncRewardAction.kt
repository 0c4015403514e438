/*
 * Fetches the custom reward list and merges it into the wallet state held by WalletStore. Unlike
 * the redeem and wallet transaction syncs, this class does not override isValid, so no setting
 * check is made here.
 */
package drataren.workmates.kotlin.wallet.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

class SyncRewardAction : AsyncAction<WalletState, List<CustomReward>>() {
    override fun getStore(): StoreBase<WalletState>?
        = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(): Observable<List<CustomReward>> =
        NetworkHelper.obsGet(
            UrlHelper.customRewardUrl(),
            object : TypeToken<List<CustomReward>>() {}.type
        )

    override fun applyAsyncChanged(
        state: WalletState?,
        updated: List<CustomReward>?
    ): WalletState? =
        if (updated != null && state != null) {
            state.updateCustomReward(updated)
        } else {
            null
        }
}
