/*
 * Fetches the logged-in user's employee record and writes it into PeopleStore. backgroundExecutor
 * builds the request from AuthenticationStore's user id, and applyChangeOnBackground stores the
 * person returned.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Reloads the current user, so their availability status is up to date.
 */
public class SyncPeopleStatusAction extends AsyncActionBase<PeopleStore.State, People> {
    @Override
    protected Observable<People> backgroundExecutor() {
        String userId = AuthenticationStore.getUserId();
        // Without a logged-in user id there is nothing to fetch, and the empty Observable emits no
        // person.
        if (userId == null) return Observable.empty();
        return NetworkHelper.rxNetwork.get(People.class, WebApiUrl.getEmployeeByIdUrl(userId), (People) null);
    }

    @Override
    protected void applyChangeOnBackground(PeopleStore.State state, People people) {
        // A null person, such as the default passed to get, changes nothing. A returned record
        // goes through forceUpdatePeople.
        if (people != null) state.forceUpdatePeople(people);
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }
}
