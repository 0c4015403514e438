package drataren.workmates.kotlin.feed.model

import java.io.Serializable

/**
 * The place a post was written at.
 */
class CheckIn : Serializable {
    var name: String? = null
    var rating: Double? = null
    var address: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
}
