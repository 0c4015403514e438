/*
 * Serializable badge reference with an id and name, both possibly null.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class KudosBadge : Serializable {
    var id: String? = null
    var name: String? = null
}
