/*
 * Joins the gift card catalog from RewardBrandsStore with the point total from WalletStore, and
 * wraps each brand in a RewardBrandUIModel that carries those points.
 */
package drataren.workmates.wallet.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardBrandUIModel;

import rx.Observable;

/**
 * The gift card brands with the user's current points.
 */
public class RewardBrandSource {
    public Observable<Collection<RewardBrandUIModel>> rewardBrands() {
        // combineLatest emits only after both streams have emitted once, then again whenever
        // either changes, rebuilding the whole list each time; a null point total counts as 0.
        return Observable.combineLatest(StoreFactory.get(RewardBrandsStore.class).obsBrands,
                StoreFactory.get(WalletStore.class).walletPointSource,
                (List<RewardBrand> brands, Integer points) -> {
                    Collection<RewardBrandUIModel> result = new ArrayList<>();
                    for (RewardBrand brand : brands)
                        result.add(new RewardBrandUIModel(brand, points == null ? 0 : points));
                    return result;
                });
    }
}
