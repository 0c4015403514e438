/*
 * Keyed item cache with a main map and a separate search map. The transient fields (search map,
 * search date, search flag and code) are not written by Java serialization.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable
import java.util.Date
import java.util.HashMap

open class MapFilterData<T> : Serializable {
    var main: HashMap<String, T> = HashMap()

    @Transient
    var search: HashMap<String, T> = HashMap()

    var lastDate: Date? = null

    @Transient
    var lastSearchDate: Date? = null

    var hasMore = false

    @Transient
    var hasSearchMore = false

    @Transient
    var code: Long = 0
}
