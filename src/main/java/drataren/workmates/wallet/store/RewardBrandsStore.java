/*
 * Holds two streams that actions write through the inner State. The catalog stream replays its
 * latest list to each new subscriber. The redeem result stream reaches only subscribers present at
 * the moment a result is pushed.
 */
package drataren.workmates.wallet.store;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardResponseModel;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The gift card catalog and the outcome of the latest gift card order.
 */
public class RewardBrandsStore extends MemoryStore<RewardBrandsStore.State> {
    private final BehaviorSubject<List<RewardBrand>> _brandsSource = BehaviorSubject.create();
    public final Observable<List<RewardBrand>> obsBrands = _brandsSource.asObservable();

    private final PublishSubject<RewardResponseModel> _redeemResultSource = PublishSubject.create();
    public final Observable<RewardResponseModel> obsRedeemResult = _redeemResultSource.asObservable();

    public class State {
        public void updateBrands(List<RewardBrand> brands) {
            // A null catalog becomes an empty list, so subscribers such as RewardBrandSource can
            // iterate it without a null check.
            _brandsSource.onNext(brands == null ? new ArrayList<RewardBrand>() : brands);
        }

        public void updateRedeemResult(RewardResponseModel model) {
            _redeemResultSource.onNext(model);
        }
    }

    @Override
    protected void initState(Action0 onReady) {
        // State is created synchronously, so onReady runs as soon as it is set.
        state = new State();
        onReady.call();
    }
}
