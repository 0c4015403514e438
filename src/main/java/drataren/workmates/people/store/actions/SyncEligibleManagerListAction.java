/*
 * Async action that fetches the employees eligible to be the given employee's manager and replaces
 * PeopleManagerStore's list with them. backgroundExecutor issues the GET for the employee's
 * eligible-managers URL, and applyChangeOnBackground receives the list it emits and hands it to
 * State.updatePeopleManagers.
 */
package drataren.workmates.people.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.PeopleManager;
import drataren.workmates.people.store.PeopleManagerStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Loads the employees who may be set as the given employee's manager.
 */
public class SyncEligibleManagerListAction extends AsyncActionBase<PeopleManagerStore.State, List<PeopleManager>> {
    private final String _employeeId;

    public SyncEligibleManagerListAction(String employeeId) {
        _employeeId = employeeId;
    }

    @Override
    protected StoreBase<PeopleManagerStore.State> getStore() {
        return StoreFactory.get(PeopleManagerStore.class);
    }

    @Override
    protected Observable<List<PeopleManager>> backgroundExecutor() {
        // The TypeToken carries the full List<PeopleManager> type to the network call; List.class
        // alone would lose the element type to erasure.
        Type type = new TypeToken<List<PeopleManager>>() {}.getType();
        // The empty ArrayList is cast to the declared list type, so the generic get call infers
        // List<PeopleManager> as its result type.
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getEligibleManagersUrl(_employeeId), (List<PeopleManager>) new ArrayList<PeopleManager>());
    }

    @Override
    protected void applyChangeOnBackground(PeopleManagerStore.State state, List<PeopleManager> managers) {
        // updatePeopleManagers ignores null, so a null result keeps the previous list published.
        state.updatePeopleManagers(managers);
    }
}
