package drataren.workmates.kotlin.share.model

import java.io.Serializable

/**
 * Changes since the last sync: added and updated items, and the ids of deleted ones.
 */
class ChangeModel<T> : Serializable {
    var added: List<T>? = null
    var updated: List<T>? = null
    var deleted: List<String>? = null
}
