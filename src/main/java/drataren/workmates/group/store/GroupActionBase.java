/*
 * Base for actions that send one request about a group and go on only when it succeeds. A subclass
 * supplies the request in obsAction and sets _groupId. backgroundExecutor turns a missing or
 * unsuccessful response into an error, so applyChangeOnBackground sees successful results only.
 */
package drataren.workmates.group.store;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * A membership request on one group (_groupId). Subclasses send it in obsAction; only a successful
 * response reaches applyChangeOnBackground, any other status fails the action.
 */
public abstract class GroupActionBase extends AsyncActionBase<GroupStore.State, HttpResult<String>> {

    /**
     * Not final and not set here; each subclass must assign it before the action runs.
     */
    protected String _groupId;

    protected abstract Observable<HttpResult<String>> obsAction();

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<HttpResult<String>> backgroundExecutor() {
        return obsAction().map(new Func1<HttpResult<String>, HttpResult<String>>() {
            @Override
            public HttpResult<String> call(HttpResult<String> result) {
                // Throwing inside map makes the observable end with onError; the message carries
                // the status code, e.g. 403, or "no response" for null.
                if (result == null || !result.isSuccess()) {
                    throw new IllegalStateException("Group action failed: " + (result == null ? "no response" : result.responseCode));
                }
                return result;
            }
        });
    }

    public String getGroupId() {
        return _groupId;
    }
}
