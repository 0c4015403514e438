/*
 * Fetches one page of kudos received by an employee, either newer items or older ones before the
 * stored reference, and stores it in the kudos state. The paging steps match the given-kudos sync,
 * with a loading flag added through UpdateLoadingAction. The flag is set to true before a newer
 * fetch and cleared when the result is applied or when an error is reported.
 */
package drataren.workmates.kudos.action;

import com.google.gson.reflect.TypeToken;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncReceivedKudosAction extends ReadyStateAsyncActionBase<KudosStore.State, KudosStore.Model, PagingResult<ReceivedKudos>> {
    private String _employeeId;
    private boolean _isNewer;

    public SyncReceivedKudosAction(String employeeId, boolean isNewer) {
        _employeeId = employeeId;
        _isNewer = isNewer;
    }

    @Override
    protected Observable<PagingResult<ReceivedKudos>> backgroundExecutor(KudosStore.Model model) {
        // A request for an older page is dropped when the model says no received items remain.
        if (!_isNewer && !model.getReceivedItemsLeft(_employeeId)) {
            return null;
        }

        String refId = null;
        if (!_isNewer) {
            refId = model.getReceivedRefId(_employeeId);
            if (refId == null) {
                // No reference id means there is no earlier page to continue from, so the fetch
                // becomes a newer one. This choice also controls the loading flag below and the
                // merge direction passed to the state.
                _isNewer = true;
            }
        }

        if (_isNewer) {
            // Only newer fetches turn loading on. An older-page fetch leaves the flag as it was.
            new UpdateLoadingAction(_employeeId, true).start();
        }

        return NetworkHelper.rxNetwork.get(
                new TypeToken<PagingResult<ReceivedKudos>>() {
                }.getType(),
                WebApiUrl.getReceivedKudosUrl(_employeeId, refId, _isNewer, 20),
                null);
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, PagingResult<ReceivedKudos> result) {
        // Loading is cleared on every applied result, including a null result and older-page
        // fetches that never set it.
        new UpdateLoadingAction(_employeeId, false).start();

        if (result != null) {
            String RefID = null;
            if (!CollectionHelper.isEmpty(result.items)) {
                // For a page of 20 items, the id of the 20th item is stored as the reference for
                // the next older request.
                RefID = result.items.get(result.items.size() - 1).id;
            }
            state.updateReceivedKudos(_employeeId, result.items, result.totalCount, RefID, result.itemsLeft, _isNewer);
        }
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int failCount) {
        // Clearing loading before handing off to the base error handling keeps the flag from
        // staying set after a failed request.
        new UpdateLoadingAction(_employeeId, false).start();
        return super.onError(throwable, failCount);
    }
}
