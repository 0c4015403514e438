/*
 * Posts the recipient id, point count and message to the co-worker reward URL and reduces the
 * reply to its HTTP status code. That code is pushed into WalletStore, and a 2xx code also starts
 * a wallet sync.
 */
package drataren.workmates.wallet.store.action;

import org.json.JSONException;
import org.json.JSONObject;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;

/**
 * Gives points to a co-worker; the answer's status code is what the gift screen waits for.
 */
public class TransferPointsWalletAction extends AsyncActionBase<WalletStore.State, Integer> {
    private final String _employeeId;
    private final int _points;
    private final String _message;

    public TransferPointsWalletAction(String employeeId, int points, String message) {
        _employeeId = employeeId;
        _points = points;
        _message = message;
    }

    @Override
    protected Observable<Integer> backgroundExecutor() {
        JSONObject body = new JSONObject();
        try {
            body.put("employeeId", _employeeId);
            body.put("points", _points);
            body.put("message", _message);
        } catch (JSONException e) {
            // Errors from building the body go out as an error observable, matching how network
            // failures are reported.
            return Observable.error(e);
        }

        // A null reply maps to 0, which the apply step treats as a failure.
        return NetworkHelper.rxNetwork.post(WebApiUrl.getRewardCoworker(), body.toString())
                .map(result -> result == null ? 0 : result.responseCode);
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, Integer responseCode) {
        // Only codes from 200 to 299 refresh the wallet: 201 starts SyncEmployeeWalletAction,
        // while 400 or 0 does not. Either way the code is stored so the screen can react to it.
        if (responseCode >= 200 && responseCode < 300)
            new SyncEmployeeWalletAction().start();
        state.updateTransferResponse(responseCode);
    }

    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }
}
