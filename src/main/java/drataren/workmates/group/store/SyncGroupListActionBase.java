/*
 * Requests one page of groups from the web API in the background and hands it to the group store.
 * The query is built from a search term, employee id, include flag, reference id, page size and
 * direction, all fixed at construction. After a response arrives, the action records whether the
 * page had no items. Errors are split so that an unresolved host pauses the action and any other
 * error completes it.
 */
package drataren.workmates.group.store;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncGroupListActionBase extends AsyncActionBase<GroupStore.State, PagingResult<Group>> {

    private String            searchTerm;
    private String            empId;
    private boolean           isIncludeEmpId;
    private String            referenceId;
    private int               pageSize;
    private boolean           isNewer;
    /**
     * Set only when a non-null response arrives, so it stays false after a null response or an
     * error. It is protected so subclasses can read it.
     */
    protected boolean         isEmpty;

    public SyncGroupListActionBase(String searchTerm, String empId, boolean isIncludeEmpId, String referenceId, int pageSize, boolean isNewer) {
        this.searchTerm      = searchTerm;
        this.empId           = empId;
        this.isIncludeEmpId  = isIncludeEmpId;
        this.referenceId     = referenceId;
        this.pageSize        = pageSize;
        this.isNewer         = isNewer;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() { return StoreFactory.get(GroupStore.class);}

    @Override
    protected Observable<PagingResult<Group>> backgroundExecutor() {
        // When the workmates setting is off, no request is made and null is returned in place of
        // an observable.
        if (!SettingStore.instance.isWorkmatesEnabled()) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic type PagingResult<Group> at runtime,
        // so the JSON deserializer can build the items as Group objects.
        Type type = new TypeToken<PagingResult<Group>>(){}.getType();
        String url = WebApiUrl.getSearchGroupUrl(searchTerm, empId, isIncludeEmpId, referenceId, pageSize, isNewer);
        return NetworkHelper.rxNetwork.get(type, url, null);
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, PagingResult<Group> backgroundResponse) {
        if (backgroundResponse != null) {
            isEmpty = CollectionHelper.isEmpty(backgroundResponse.items);
        }
    }

    public boolean isEmptyResult() {
        return isEmpty;
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // UnknownHostException means the host name could not be resolved, so PAUSE is returned;
        // any other error returns COMPLETE.
        return error instanceof UnknownHostException ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
