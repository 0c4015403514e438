/*
 * Loads pending-request info for one group from the web API and merges it into GroupStore state.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class GetPendingRequestAction extends AsyncActionBase<GroupStore.State, GroupInfoModel> {
    private String _groupId;
    public  GetPendingRequestAction(String groupId){
        _groupId = groupId;
    }

    @Override
    protected Observable<GroupInfoModel> backgroundExecutor() {
        // For the company feed, the id "0" is used rather than null, unlike the pending-count
        // request.
        String gId = GroupHelper.isCompanyFeed(_groupId) ? "0" : _groupId;
        return NetworkHelper.rxNetwork.get(GroupInfoModel.class, WebApiUrl.getPendingRequestCountUrl(gId), null);
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, GroupInfoModel result) {
        // A null result leaves the state untouched.
        if (result != null){
            // The result is tagged with the caller's original id, not the "0" used in the URL, so
            // updateGroupInfo files it under that group.
            result.groupId = _groupId;
            state.updateGroupInfo(result);
        }
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }
}
