/*
 * Removes members from a group on the server and mirrors the removal in the store. The member ids
 * go in a DELETE body, the HTTP status becomes an UpdateGroupMembersType, and only some outcomes
 * change the open group's details.
 */
package drataren.workmates.group.store;

import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.constants.UpdateGroupMembersType;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class RemoveGroupMembersAction extends AsyncActionBase<GroupStore.State, UpdateGroupMembersType> {

    private String _groupId;
    private List<String> _deletedMembers;

    //region constructor

    public RemoveGroupMembersAction(String groupId, List<String> deletedMembers) {

        _groupId = groupId;
        _deletedMembers = deletedMembers;
    }


    //endregion

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<UpdateGroupMembersType> backgroundExecutor() {
        // Without a group id no request is made and null is returned instead of an observable.
        if (StringHelper.isEmpty(_groupId)) {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            // The body is {"members": [ids]}; if building it fails, the stack trace is printed and
            // the request still goes out with whatever the object holds.
            json.put("members", new JSONArray(_deletedMembers));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetworkHelper.rxNetwork.delete(WebApiUrl.updateGroupMembers(_groupId), json.toString())
                .map(new Func1<HttpResult<String>, UpdateGroupMembersType>() {
                    @Override
                    public UpdateGroupMembersType call(HttpResult<String> result) {

                        // Status codes other than the four below map to None; a 500, for example,
                        // gives None and changes nothing in applyChangeOnBackground.
                        UpdateGroupMembersType resultData = UpdateGroupMembersType.None;

                        switch (result.responseCode) {
                            case 204:
                                resultData = UpdateGroupMembersType.Success;
                                break;
                            case 404:
                                resultData = UpdateGroupMembersType.GroupDoesntExist;
                                break;
                            case 400:
                                resultData = UpdateGroupMembersType.NullOrInactiveEmp;
                                break;
                            case 401:
                                resultData = UpdateGroupMembersType.NotHRAdmin;
                                break;
                        }

                        return resultData;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State groupState, UpdateGroupMembersType data) {

        // A 400 result (NullOrInactiveEmp) is handled like success, so the members are removed
        // locally in both cases. If the signed-in user was among them, the group also leaves my
        // groups, matched by id.
        if (data == UpdateGroupMembersType.Success ||
                data == UpdateGroupMembersType.NullOrInactiveEmp) {

            groupState.removeGroupMembers(_deletedMembers);

            if (_deletedMembers.contains(AuthenticationStore.getUserId())) {

                groupState.leaveGroup(_groupId);
            }
        }
    }
}
