package drataren.workmates.kotlin.wallet.store

import drataren.android.framework.database.store.JsonStore

/**
 * Persists WalletState (gift cards, rewards and transactions) as JSON.
 */
class WalletStore : JsonStore<WalletState>() {
    override fun newState(): WalletState {
        return WalletState()
    }

    override fun jsonClass(): Class<WalletState> {
        return WalletState::class.java
    }
}
