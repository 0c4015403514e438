package drataren.workmates.kotlin.wallet.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType

/**
 * One move of points in the wallet; brand names a gift card or reward when no employee takes part.
 */
class WalletTransaction : EntityBase<String>() {
    var type: TransactionType? = null
    var pointsTransactionType: TransactionPointType? = null
    var brand: String? = null
    var points: Int = 0
    var associatedEmployee: WalletTransEmployee? = null
    var createdOn: Date? = null
    var updatedOn: Date? = null
}
