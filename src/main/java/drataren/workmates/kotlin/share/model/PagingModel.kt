/*
 * One page of results: its items, an itemsLeft flag and an optional last-updated time.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

open class PagingModel<T> : Serializable {
    var items: List<T> = ArrayList()
    var itemsLeft = false
    var lastUpdatedOn: Date? = null
}
