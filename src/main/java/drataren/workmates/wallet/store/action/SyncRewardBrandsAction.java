/*
 * Fetches the list of reward brands and hands it to RewardBrandsStore's catalog stream. It also
 * records whether the list came back null or empty, which callers read through isEmptyResult once
 * the result has been applied.
 */
package drataren.workmates.wallet.store.action;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.store.RewardBrandsStore;

import rx.Observable;

/**
 * Loads the gift card catalog.
 */
public class SyncRewardBrandsAction extends AsyncActionBase<RewardBrandsStore.State, List<RewardBrand>> {
    /**
     * volatile because it is written in applyChangeOnBackground and read from whichever thread
     * calls isEmptyResult; it stays false until a result is applied.
     */
    private volatile boolean _isEmptyResult;

    @Override
    protected Observable<List<RewardBrand>> backgroundExecutor() {
        return NetworkHelper.rxNetwork.get(new TypeToken<List<RewardBrand>>() {
        }.getType(), WebApiUrl.getAllRedeemBrandsUrl(), (List<RewardBrand>) null);
    }

    @Override
    protected void applyChangeOnBackground(RewardBrandsStore.State state, List<RewardBrand> brands) {
        _isEmptyResult = brands == null || brands.isEmpty();
        // A null list is still passed on, and the store turns it into an empty one.
        state.updateBrands(brands);
    }

    @Override
    protected StoreBase<RewardBrandsStore.State> getStore() {
        return StoreFactory.get(RewardBrandsStore.class);
    }

    public boolean isEmptyResult() {
        return _isEmptyResult;
    }
}
