/*
 * Posts a JSON body with the reward id and point amount to the redeem URL. A successful reply
 * becomes a RewardResponseModel and a failed one becomes an ApiErrorException. On success it
 * starts a SyncEmployeeWalletAction and then publishes the result on RewardBrandsStore's redeem
 * result stream.
 */
package drataren.workmates.wallet.store.action;

import org.json.JSONException;
import org.json.JSONObject;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.ApiErrorException;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.RewardResponseModel;
import drataren.workmates.wallet.store.RewardBrandsStore;

import rx.Observable;

/**
 * Buys a gift card with points; a refusal fails with the backend's error.
 */
public class BuyGiftCardAction extends AsyncActionBase<RewardBrandsStore.State, RewardResponseModel> {
    private final String _rewardId;
    private final int _points;

    public BuyGiftCardAction(String rewardId, int points) {
        _rewardId = rewardId;
        _points = points;
    }

    @Override
    protected Observable<RewardResponseModel> backgroundExecutor() {
        // A JSONException from building the body is returned as an error observable rather than
        // thrown, so it takes the same path as network failures.
        JSONObject body = new JSONObject();
        try {
            body.put("rewardId", _rewardId);
            body.put("points", _points);
        } catch (JSONException e) {
            return Observable.error(e);
        }

        // flatMap lets each reply become either one value or an error, so subscribers see a
        // refused purchase in onError rather than as data.
        return NetworkHelper.rxNetwork.post(WebApiUrl.getRedeemGiftUrl(), body.toString())
                .flatMap(result -> result.isSuccess()
                        ? Observable.just(JsonHelper.deSerialize(RewardResponseModel.class, result.data, new RewardResponseModel()))
                        : Observable.<RewardResponseModel>error(new ApiErrorException(JsonHelper.deSerialize(ErrorModel.class, result.data, (ErrorModel) null))));
    }

    @Override
    protected void applyChangeOnBackground(RewardBrandsStore.State state, RewardResponseModel data) {
        // The wallet sync is started before the result is published, so a refreshed point total
        // has already been requested when the screen hears the outcome.
        new SyncEmployeeWalletAction().start();
        state.updateRedeemResult(data);
    }

    @Override
    protected StoreBase<RewardBrandsStore.State> getStore() {
        return StoreFactory.get(RewardBrandsStore.class);
    }
}
