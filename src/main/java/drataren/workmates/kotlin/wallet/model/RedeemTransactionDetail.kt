package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.EntityBase

/**
 * Declares no members; everything comes from EntityBase keyed by a String.
 */
class RedeemTransactionDetail : EntityBase<String>()
