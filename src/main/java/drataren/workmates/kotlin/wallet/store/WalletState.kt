/*
 * Holds the wallet cache: gift cards, custom rewards, and paged wallet and redeem transactions,
 * plus transaction details. Each update method first changes this instance and then returns a
 * shallow copy. The store can therefore publish a new object, while both instances share the same
 * ImmutableSet values. Because of this shared state, the old instance also reflects the change,
 * and later updates should be applied to the newest copy.
 */
package drataren.workmates.kotlin.wallet.store

import drataren.android.framework.data.ImmutableSet
import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.model.GiftCardModel
import drataren.workmates.kotlin.wallet.model.RedeemTransaction
import drataren.workmates.kotlin.wallet.model.RedeemTransactionDetail
import drataren.workmates.kotlin.wallet.model.WalletTransaction
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetail
import drataren.workmates.shared.model.DetectResult

class WalletState : IJsonState {

    /**
     * Both flags start true so that the first page is requested. Each paged update then sets them
     * from itemsLeft.
     */
    var hasWalletTransMore = true    // request paging more
    var hasRedeemTransMore = true    // request paging more

    var giftCards = ImmutableSet<GiftCardModel>()
    var customRewards = ImmutableSet<CustomReward>()
    var walletTransactions = ImmutableSet<WalletTransaction>()
    var redeemTransactions = ImmutableSet<RedeemTransaction>()
    /**
     * Detail sets are marked transient, so serializers that honor transient fields do not write
     * them with the rest of the state.
     */
    @Transient
    var walletTransDetails = ImmutableSet<WalletTransactionDetail>()
    @Transient
    var redeemTransDetails = ImmutableSet<RedeemTransactionDetail>()

    // Shallow copy so observers receive a new state instance
    private fun copyState(): WalletState = WalletState().apply {
        giftCards = this@WalletState.giftCards
        customRewards = this@WalletState.customRewards
        walletTransactions = this@WalletState.walletTransactions
        hasWalletTransMore = this@WalletState.hasWalletTransMore
        hasRedeemTransMore = this@WalletState.hasRedeemTransMore
        redeemTransactions = this@WalletState.redeemTransactions
        walletTransDetails = this@WalletState.walletTransDetails
        redeemTransDetails = this@WalletState.redeemTransDetails
    }

    fun updateGiftCards(list: List<GiftCardModel>): WalletState {
        giftCards = ImmutableSet(list)
        return copyState()
    }

    fun updateCustomReward(list: List<CustomReward>): WalletState {
        customRewards = ImmutableSet(list)
        return copyState()
    }

    /**
     * A refresh replaces the set with the fetched page. Otherwise the page is merged into the
     * existing set through update, which is how loading more works.
     */
    fun updateWalletTransactions(result: PagingModel<WalletTransaction>, isRefresh: Boolean): WalletState {
        walletTransactions = if (isRefresh) ImmutableSet(result.items)
        else walletTransactions.update(result.items)
        hasWalletTransMore = result.itemsLeft
        return copyState()
    }

    /**
     * Follows the same refresh and paging rules as wallet transactions, but reads items and
     * itemsLeft from a DetectResult.
     */
    fun updateRedeemTransactions(result: DetectResult<RedeemTransaction>, isRefresh: Boolean): WalletState {
        redeemTransactions = if (isRefresh) ImmutableSet(result.items)
            else redeemTransactions.update(result.items)
        hasRedeemTransMore = result.itemsLeft
        return copyState()
    }

    fun updateWalletTransDetail(transaction: WalletTransactionDetail): WalletState {
        // Details are merged into the set one at a time through update, as each one is fetched.
        walletTransDetails = walletTransDetails.update(transaction)
        return copyState()
    }

    fun updateRedeemTransDetail(transaction: RedeemTransactionDetail): WalletState {
        redeemTransDetails = redeemTransDetails.update(transaction)
        return copyState()
    }

}
