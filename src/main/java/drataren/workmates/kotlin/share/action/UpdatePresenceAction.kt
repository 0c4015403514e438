/*
 * Replaces presence using a list of ids, applied to the PresenceStore state obtained from
 * StoreFactory.
 */
package drataren.workmates.kotlin.share.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore

class UpdatePresenceAction: ActionBase<PresenceState> {
	private val ids: List<String>

	constructor(ids: List<String>) {
		this.ids = ids
	}

	override fun getStore(): StoreBase<PresenceState>?
			= StoreFactory.getStore(PresenceStore::class.java)

	/**
	 * A null state yields null; otherwise PresenceState.update builds the new state from ids.
	 */
	override fun applyChanged(state: PresenceState?): PresenceState?
			= state?.update(ids)
}
