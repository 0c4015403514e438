/*
 * Syncs the logged-in user's own groups. It requests with an empty search term, the user id, the
 * include flag set, no reference id, page size -1 and the newer direction. In the background it
 * gives blank-id groups the company id, compares the response with the stored "my groups" to set a
 * change flag, and adds the response items to the state.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.List;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.StringHelper;

public class SyncMyGroupAction extends SyncGroupListActionBase {
    private boolean _hasChanged;

    public SyncMyGroupAction() {
        super("", AuthenticationStore.getUserId(), true, null, -1, true);
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, PagingResult<Group> backgroundResponse) {
        super.applyChangeOnBackground(state, backgroundResponse);

        if (backgroundResponse != null && backgroundResponse.items != null) {
            ImmutableSet<Group> myGroups = state.getMyGroups();
            for (Group item : backgroundResponse.items) {
                // Ids are filled in before the comparison below, so a group that arrives without
                // an id can match a stored entry that carries the company id.
                if (StringHelper.isEmpty(item.id)) {
                    item.setId(GroupHelper.getCompanyId());
                }
            }

            // If the store has no set yet, _hasChanged keeps its earlier value, which is false on
            // a new action.
            if (myGroups != null) {
                // A size difference is a change on its own, for example 3 stored groups against 4
                // returned.
                _hasChanged = myGroups.size() != backgroundResponse.items.size();
                if (!_hasChanged) {
                    // Ids of the stored groups that are found in the response
                    List<String> ids = new ArrayList<>();
                    for (Group group : myGroups) {
                        for (Group item : backgroundResponse.items) {
                            if (StringHelper.equals(group.id, item.id)) {
                                ids.add(group.id);
                                // Each match overwrites the flag, and the breaks stop at the first
                                // matching group whose follow state differs.
                                _hasChanged = group.isFollowing != item.isFollowing;
                            }

                            if (_hasChanged) {
                                break;
                            }
                        }

                        if (_hasChanged) {
                            break;
                        }
                    }

                    // ids holds the stored groups found in the response. For example, stored {a,b}
                    // against response {a,c} gives equal sizes but ids=[a], and 1 < 2 marks a
                    // change.
                    _hasChanged = _hasChanged || ids.size() < myGroups.size();
                }
            }
            // Items are added whether or not anything changed.
            state.addMyGroups(backgroundResponse.items);
        }
    }

    public boolean hasChanged() {
        return this._hasChanged;
    }
}
