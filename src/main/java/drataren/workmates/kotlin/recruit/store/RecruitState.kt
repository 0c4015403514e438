/*
 * JSON state holding the job statuses; an update returns a new RecruitState rather than changing
 * the current one.
 */
package drataren.workmates.kotlin.recruit.store

import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.recruit.model.JobStatus

class RecruitState : IJsonState {
    var jobStatuses: List<JobStatus> = ArrayList()

    /**
     * A null list keeps the statuses already known.
     */
    fun updateJobStatuses(list: List<JobStatus>?): RecruitState {
        // The current state is left untouched; only the new instance carries the list.
        val state = RecruitState()
        state.jobStatuses = list ?: jobStatuses
        return state
    }
}
