/*
 * Gives JsonStore an empty RecruitState to start from and the class needed to read stored JSON
 * back into RecruitState.
 */
package drataren.workmates.kotlin.recruit.store

import drataren.android.framework.database.store.JsonStore

/**
 * Persists RecruitState (the job statuses) as JSON.
 */
class RecruitStore : JsonStore<RecruitState>() {
    override fun newState(): RecruitState {
        return RecruitState()
    }

    override fun jsonClass(): Class<RecruitState> {
        return RecruitState::class.java
    }
}
