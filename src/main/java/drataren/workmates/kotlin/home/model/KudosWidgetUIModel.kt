package drataren.workmates.kotlin.home.model

import drataren.workmates.kudos.models.GivenKudosUIModel
import drataren.workmates.kudos.models.ReceivedKudosUIModel

/**
 * The home kudos widget: the latest kudos given and received, and their totals.
 */
class KudosWidgetUIModel {
    var given: List<GivenKudosUIModel>? = null
    var received: List<ReceivedKudosUIModel>? = null
    var givenCount: Int = 0
    var receivedCount: Int = 0
}
