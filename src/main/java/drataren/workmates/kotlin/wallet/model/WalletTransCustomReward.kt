/*
 * Serializable custom-reward part of a wallet transaction: reward id, brand name, quantity, and
 * image id with its crop parameters.
 */
package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

class WalletTransCustomReward : Serializable {
    var id: String? = null
    var brandName: String? = null
    var quantity: Int = 0
    var imageResourceId: String? = null
    var imageResourceCropParametersCsv: String? = null
}
