/*
 * backgroundExecutor issues a GET for an employee's received kudos as an Observable.
 * applyChangeOnBackground then writes the paged result into the KudosStore.State that getStore
 * supplies.
 */
package drataren.workmates.kudos.action;

import com.google.gson.reflect.TypeToken;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Loads the kudos an employee received, for the strip on the profile.
 */
public class SyncKudosAction extends AsyncActionBase<KudosStore.State, PagingResult<Kudos>> {
    private final String _employeeId;

    public SyncKudosAction(String employeeId) {
        _employeeId = employeeId;
    }

    @Override
    protected Observable<PagingResult<Kudos>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps PagingResult<Kudos> at runtime, since erasure
        // would otherwise drop the type argument.
        return NetworkHelper.rxNetwork.get(new TypeToken<PagingResult<Kudos>>() {
        }.getType(), WebApiUrl.getKudosReceiverUrl(_employeeId), (PagingResult<Kudos>) null);
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, PagingResult<Kudos> result) {
        // A null result leaves the state unchanged; otherwise the items and total count go to
        // state.addKudos with this employee's id.
        if (result != null)
            state.addKudos(_employeeId, result.items, result.totalCount);
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }
}
