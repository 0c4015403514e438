package drataren.workmates.kotlin.wallet.model

import java.util.Date

/**
 * The user's point balance, stamped when it was read.
 */
class PointUIModel(val points: Int) {
    val lastChanged: Long = Date().time
}
