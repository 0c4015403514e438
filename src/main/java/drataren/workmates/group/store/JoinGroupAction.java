/*
 * Moves a group into the user's groups in the store, and logs a channel-join analytics event as
 * soon as the action is constructed, before it is applied.
 */
package drataren.workmates.group.store;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.localize.LocalizeUtil;

public class JoinGroupAction extends ActionBase<GroupStore.State> {

    private Group _group;

    public JoinGroupAction(Group group) {

        _group = group;

        new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.joinChannel()).start();
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {

        // joinGroup ignores a null group, so a null argument changes no state.
        state.joinGroup(_group);
    }
}
