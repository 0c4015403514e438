/*
 * JsonStore for FeedState that supplies an empty FeedState as the new state and FeedState's class
 * for JSON mapping.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.database.store.JsonStore

class FeedStore : JsonStore<FeedState>() {
    override fun newState(): FeedState {
        return FeedState()
    }

    override fun jsonClass(): Class<FeedState> {
        return FeedState::class.java
    }
}
