/*
 * Fetches one page of kudos given by an employee and writes it into the kudos store.
 * backgroundExecutor reads the store model to decide whether to fetch and from which point, then
 * returns a network observable. applyChangeOnBackground takes the parsed page and passes it to the
 * state, using the last item's id as the next reference. _isNewer is settled before the request
 * and read again when applying, so both steps agree on direction.
 */
package drataren.workmates.kudos.action;

import com.google.gson.reflect.TypeToken;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncGivenKudosAction extends ReadyStateAsyncActionBase<KudosStore.State, KudosStore.Model, PagingResult<GivenKudos>> {
    private String _employeeId;
    private boolean _isNewer;

    public SyncGivenKudosAction(String employeeId, boolean isNewer) {
        _employeeId = employeeId;
        _isNewer = isNewer;
    }

    @Override
    protected Observable<PagingResult<GivenKudos>> backgroundExecutor(KudosStore.Model model) {
        // A request for an older page stops here when the model reports no given items left for
        // this employee.
        if (!_isNewer && !model.getGivenItemsLeft(_employeeId)) {
            return null;
        }

        String refId = null;
        if (!_isNewer) {
            refId = model.getGivenRefId(_employeeId);
            if (refId == null) {
                // Without a stored reference there is no earlier page to continue from, so the
                // fetch becomes a newer one. The changed flag also reaches updateGivenKudos.
                _isNewer = true;
            }
        }

        return NetworkHelper.rxNetwork.get(
                new TypeToken<PagingResult<GivenKudos>>() {
                }.getType(),
                WebApiUrl.getGivenKudosUrl(_employeeId, refId, _isNewer, 20),
                null);
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, PagingResult<GivenKudos> result) {
        if (result != null) {
            String RefID = null;
            if (!CollectionHelper.isEmpty(result.items)) {
                // The last item's id becomes the reference for the next older page. An empty or
                // null list leaves it null.
                RefID = result.items.get(result.items.size() - 1).id;
            }
            state.updateGivenKudos(_employeeId, result.items, result.totalCount, RefID, result.itemsLeft, _isNewer);
        }
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }
}
