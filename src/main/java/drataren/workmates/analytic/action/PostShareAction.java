/*
 * Reports to the backend which app a post was shared to. The constructor fills in the chosen app's
 * name, and backgroundExecutor posts the whole item as JSON to the post's share URL. The action
 * yields true when the response reports success. AnalyticStore keeps nothing from it, so applying
 * the result changes no state.
 */
package drataren.workmates.analytic.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.model.PostShareItem;
import drataren.workmates.analytic.store.AnalyticStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Reports the app a post was shared to (its package name) for the share made earlier.
 */
public class PostShareAction extends AsyncActionBase<AnalyticStore.State, Boolean> {
    private final PostShareItem _item;

    public PostShareAction(PostShareItem item, String selectedApp) {
        _item = item;
        // A null name keeps the item's own appName; any other value overwrites it on the passed
        // item itself.
        if (selectedApp != null) _item.appName = selectedApp;
    }

    @Override
    protected StoreBase<AnalyticStore.State> getStore() {
        return StoreFactory.get(AnalyticStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // The whole item, with its device-made id, is sent, so the server can match this report to
        // the share made earlier.
        return NetworkHelper.rxNetwork.post(WebApiUrl.getShareAppUrl(_item.postId), JsonHelper.serialize(_item))
                .map(result -> result.isSuccess());
    }

    /**
     * The store holds no data, so the result is dropped.
     */
    @Override
    protected void applyChangeOnBackground(AnalyticStore.State state, Boolean isSuccess) {
    }
}
