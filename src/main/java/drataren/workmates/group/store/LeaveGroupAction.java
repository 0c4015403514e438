/*
 * Sends a DELETE to the group's action URL and removes the group the server returns from the
 * user's groups.
 */
package drataren.workmates.group.store;

import drataren.android.network.HttpResult;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class LeaveGroupAction extends GroupActionBase {

    public LeaveGroupAction(String groupId) {

        super();

        _groupId = groupId;
    }

    @Override
    protected Observable<HttpResult<String>> obsAction() {

        return NetworkHelper.rxNetwork.delete(WebApiUrl.getGroupActionUrl(_groupId));
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State groupState, HttpResult<String> result) {

        // The response body is read as a Group; if that gives null or a group without an id,
        // leaveGroup returns without changing state.
        Group group = JsonHelper.deSerialize(Group.class, result.data, null);

        groupState.leaveGroup(group);
    }

}
