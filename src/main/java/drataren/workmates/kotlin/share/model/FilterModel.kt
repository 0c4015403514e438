/*
 * Base filter whose code defaults to its creation time in epoch milliseconds.
 */
package drataren.workmates.kotlin.share.model

import java.util.Date

abstract class FilterModel {
    var code: Long = Date().time

    abstract val isSearch: Boolean
}
