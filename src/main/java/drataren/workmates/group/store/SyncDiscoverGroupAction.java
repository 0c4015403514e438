/*
 * Refreshes the discover-groups list: the base class handles the paged result first, then the
 * returned page replaces the discover list, an empty page clearing it.
 */
package drataren.workmates.group.store;

import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.model.PagingResult;

public class SyncDiscoverGroupAction extends SyncGroupListActionBase {

    //region constructor

    public SyncDiscoverGroupAction() {

        super("", AuthenticationStore.getUserId(), false, null, -1, true);
    }

    //endregion

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, PagingResult<Group> data) {

        super.applyChangeOnBackground(state, data);

        // A null result leaves the discover list unchanged.
        if (data != null) {

            state.refreshDiscoverGroup(data.items);
        }
    }
}
