package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

/**
 * The gift card order of a transaction.
 */
class WalletTransReward : Serializable {
    var orderId: String? = null
    var brand: Brand? = null

    class Brand : Serializable {
        var name: String? = null
        var image: String? = null
    }
}
