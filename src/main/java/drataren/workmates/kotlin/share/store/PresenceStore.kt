/*
 * The save and clear hooks do nothing and initState returns null, so presence data is never
 * written out or restored by this store.
 */
package drataren.workmates.kotlin.share.store

import drataren.android.framework.database.store.StoreBase

/**
 * Keeps who is online in memory only.
 */
class PresenceStore : StoreBase<PresenceState>(true) {
    override fun newState(): PresenceState {
        return PresenceState()
    }

    override fun initState(): PresenceState? {
        return null
    }

    override fun saveData(state: PresenceState) {
    }

    override fun clearData() {
    }
}
