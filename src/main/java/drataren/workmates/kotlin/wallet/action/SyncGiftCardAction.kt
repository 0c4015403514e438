/*
 * Fetches the gift card list from the server and merges it into the wallet state held by
 * WalletStore. executeAsync issues the GET request, and applyAsyncChanged takes the current state
 * and the parsed list and returns the next state.
 */
package drataren.workmates.kotlin.wallet.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.GiftCardModel
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

class SyncGiftCardAction : AsyncAction<WalletState, List<GiftCardModel>>() {
    override fun getStore(): StoreBase<WalletState>?
        = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(): Observable<List<GiftCardModel>> =
        NetworkHelper.obsGet(
            UrlHelper.giftCardUrl(),
            object : TypeToken<List<GiftCardModel>>() {}.type
        )

    override fun sequence(action: ActionBase<*>): Boolean {
        // Only another SyncGiftCardAction counts here; every other action type returns false.
        return action is SyncGiftCardAction
    }

    override fun applyAsyncChanged(
        state: WalletState?,
        updated: List<GiftCardModel>?
    ): WalletState? =
        if (updated != null && state != null) {
            state.updateGiftCards(updated)
        } else {
            null
        }
}
