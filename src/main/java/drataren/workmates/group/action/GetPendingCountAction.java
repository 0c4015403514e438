/*
 * Fetches a pending-post count from the web API in the background and records it in GroupStore
 * state under a group id. backgroundExecutor builds the request and applyChangeOnBackground parses
 * the string reply, and both read the same _groupId.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class GetPendingCountAction extends AsyncActionBase<GroupStore.State, String> {
    private String _groupId;
    public  GetPendingCountAction(String groupId){
        _groupId = groupId;
    }

    @Override
    protected Observable<String> backgroundExecutor() {
        // For the company feed, null is passed to the URL builder in place of an id.
        String gId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;
        // When Workmates is disabled, no request is made and null is returned in place of an
        // Observable.
        return SettingStore.instance.isWorkmatesEnabled()
                ? NetworkHelper.rxNetwork.get(String.class, WebApiUrl.getPendingCountUrl(gId), null) : null;
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, String result) {
        // The company id is used only when _groupId is null; a company-feed id that is not null is
        // kept as it is.
        String gId = _groupId == null ? GroupHelper.getCompanyId() : _groupId;
        // The reply is parsed with 0 as the fallback value passed to parseInteger.
        state.updatePendingPostCount(gId, StringHelper.parseInteger(result, 0));
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }
}
