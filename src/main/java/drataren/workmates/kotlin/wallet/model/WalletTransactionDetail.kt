/*
 * Holds the full detail of one wallet transaction as parsed from the server: its type, the kudos,
 * reward, custom reward or employee it relates to, a message, and its points with their point
 * transaction type.
 */
package drataren.workmates.kotlin.wallet.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType

class WalletTransactionDetail : EntityBase<String>() {
    var type: TransactionType? = null
    var kudos: WalletTransKudos? = null
    var reward: WalletTransReward? = null
    var customReward: WalletTransCustomReward? = null
    var associatedEmployee: WalletTransEmployee? = null
    var message: String? = null
    var points: Int = 0
    var pointsTransactionType: TransactionPointType? = null
    var createdOn: Date? = null
    var updatedOn: Date? = null
}
