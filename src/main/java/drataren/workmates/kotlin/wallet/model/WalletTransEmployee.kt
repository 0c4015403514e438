package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

/**
 * The other employee of a transaction (sender or receiver).
 */
class WalletTransEmployee : Serializable {
    var id: String? = null
}
