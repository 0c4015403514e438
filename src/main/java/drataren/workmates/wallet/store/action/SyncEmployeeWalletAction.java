/*
 * Fetches the employee's wallet from the web API, reads its "points" field and stores the balance
 * in WalletStore. The request and parsing run in backgroundExecutor, and the resulting value is
 * then handed to applyChangeOnBackground together with the store's State.
 */
package drataren.workmates.wallet.store.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncEmployeeWalletAction extends AsyncActionBase<WalletStore.State, Integer> {
    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }

    @Override
    protected Observable<Integer> backgroundExecutor() {
        // A failed request maps to null. A successful one parses "points" from the JSON body, with
        // 0 passed as the default.
        return NetworkHelper.rxNetwork.get(WebApiUrl.getEmployeeWalletUrl())
                .map(new Func1<HttpResult<String>, Integer>() {
                    @Override
                    public Integer call(HttpResult<String> result) {
                        return !result.isSuccess() ? null :
                                StringHelper.parseInteger(JsonHelper.getJsonValue(result.data, "points"), 0);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, Integer points) {
        // The null check skips failed requests, so the last known balance stays in place instead
        // of being reset.
        if (points != null) state.updateCurrentPoint(points);
    }
}
