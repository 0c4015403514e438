package drataren.workmates.kotlin.recruit.model

import drataren.android.framework.database.store.EntityBase

/**
 * A status a job can be in (for example open or closed), as the company defines them.
 */
class JobStatus : EntityBase<String>() {
    var name: String? = null
}
