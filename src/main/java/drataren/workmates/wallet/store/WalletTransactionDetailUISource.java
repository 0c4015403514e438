/*
 * Combines WalletStore's set of loaded transaction details with the people map from
 * PeopleHelper.obsOrgPeople. It emits the detail whose id matches the requested one, paired with
 * the person looked up by its associatedEmployeeId.
 */
package drataren.workmates.wallet.store;

import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.model.WalletTransactionDetailUIModel;

import rx.Observable;

/**
 * One transaction's detail with the other employee; null until the detail is loaded.
 */
public class WalletTransactionDetailUISource {
    public Observable<WalletTransactionDetailUIModel> dataSource(final String transactionId) {
        return Observable.combineLatest(StoreFactory.get(WalletStore.class).transactionDetailSource, PeopleHelper.obsOrgPeople(),
                (ImmutableSet<WalletTransactionDetail> details, Map<String, People> people) -> {
                    // A linear scan over every held detail runs on each emission of either source,
                    // and the first id match found with StringHelper.equals wins.
                    for (WalletTransactionDetail detail : details) {
                        if (StringHelper.equals(detail.getId(), transactionId))
                            return new WalletTransactionDetailUIModel(detail, PeopleHelper.getPeople(people, detail.associatedEmployeeId));
                    }
                    // When no detail matches, null is emitted rather than nothing, so a subscriber
                    // also hears that the detail is absent.
                    return null;
                });
    }
}
