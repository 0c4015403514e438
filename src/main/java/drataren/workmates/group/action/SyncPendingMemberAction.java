/*
 * Downloads the pending-member list of one group and passes it to GroupStore state under that
 * group id. A map step on the request records whether the list was non-empty. Callers can read
 * that flag and the group id through the two getters after the request has run.
 */
package drataren.workmates.group.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncPendingMemberAction extends AsyncActionBase<GroupStore.State, List<PendingMemberItem>> {
    /**
     * Stays false until a reply is mapped, and also stays false for a null or empty list.
     */
    private boolean _hasData;
    private String _groupId;
    public  SyncPendingMemberAction(String groupId){
        _groupId = groupId;
    }

    @Override
    protected Observable<List<PendingMemberItem>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the full generic List<PendingMemberItem> type, so
        // the JSON is parsed into PendingMemberItem elements.
        Type type = new TypeToken<List<PendingMemberItem>>(){}.getType();
        return NetworkHelper.rxNetwork.<List<PendingMemberItem>>get(type, WebApiUrl.getPendingMemberUrl(_groupId), null).map(new Func1<List<PendingMemberItem>, List<PendingMemberItem>>() {
            @Override
            public List<PendingMemberItem> call(List<PendingMemberItem> items) {
                // This is a side effect only; the list is passed on unchanged, null included.
                _hasData = items != null && items.size() > 0;
                return items;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, List<PendingMemberItem> result) {
        // A null or empty list is still handed to updatePendingMembers.
        state.updatePendingMembers(_groupId, result);
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    public String getGroupId() { return _groupId; }
    public boolean hasData() {
        return _hasData;
    }
}
