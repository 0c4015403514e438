package drataren.workmates.kotlin.home.store

import drataren.android.framework.database.store.JsonStore

/**
 * Persists HomeState (the kudos leader board) as JSON.
 */
class HomeStore : JsonStore<HomeState>() {
    override fun newState(): HomeState {
        return HomeState()
    }

    override fun jsonClass(): Class<HomeState> {
        return HomeState::class.java
    }
}
