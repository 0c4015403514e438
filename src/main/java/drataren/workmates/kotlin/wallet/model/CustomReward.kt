package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.EntityBase

/**
 * A reward the company offers for points. A limited reward has quantityInStock left.
 */
class CustomReward : EntityBase<String>() {
    var name: String? = null
    var description: String? = null
    var cost: Double = 0.0
    var quantityInStock: Double? = null
    var unlimited: Boolean = false
    var imageResourceId: String? = null
    var imageResourceCropParametersCsv: String? = null
}
