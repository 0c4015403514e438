/*
 * Store action that changes GroupStore's state by passing null to refreshDiscoverGroup. getStore
 * resolves the store through StoreFactory.
 */
package drataren.workmates.group.store;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;

public class ClearDiscoverGroupAction extends ActionBase<GroupStore.State> {

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected void applyChange(GroupStore.State state) {
		state.refreshDiscoverGroup(null);
	}
}
