/*
 * Removes a group from the GroupStore state and, as soon as the action is built, starts a
 * delete-channel analytics event.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.localize.LocalizeUtil;

public class DeleteGroupAction extends ActionBase<GroupStore.State> {
    protected drataren.workmates.group.model.Group group;

    public DeleteGroupAction(Group group) {
        this.group = group;
        // The analytics event starts in the constructor, so it is sent whether or not the state
        // change is later applied.
        new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.deleteChannel()).start();
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        // The group reference is handed over exactly as it was given, without a null check.
        state.deleteGroup(group);
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }
}
