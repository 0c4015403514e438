/*
 * Adds birthday and anniversary dates to the feed filter state. Java serialization skips the
 * search variants.
 */
package drataren.workmates.kotlin.feed.model

import java.util.Date
import drataren.workmates.kotlin.share.model.MapFilterData

class FeedFilterData : MapFilterData<FeedItem>() {
    var lastBirthday: Date? = null
    var lastAnniversary: Date? = null

    @Transient
    var lastSearchBirthday: Date? = null

    @Transient
    var lastSearchAnniversary: Date? = null
}
