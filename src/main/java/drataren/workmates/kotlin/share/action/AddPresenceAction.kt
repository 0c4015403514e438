/*
 * Describes one presence change for a single id, applied by the action framework to the state of
 * the PresenceStore taken from StoreFactory.
 */
package drataren.workmates.kotlin.share.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore

class AddPresenceAction: ActionBase<PresenceState> {
	private val id: String
	private val isPresence: Boolean

	constructor(id: String, isPresence: Boolean) {
		this.id = id
		this.isPresence = isPresence
	}

	override fun getStore(): StoreBase<PresenceState>?
			= StoreFactory.getStore(PresenceStore::class.java)

	/**
	 * A null state stays null; otherwise the new state is whatever PresenceState.presence returns
	 * for this id and flag.
	 */
	override fun applyChanged(state: PresenceState?): PresenceState?
			= state?.presence(id, isPresence)
}
