/*
 * Fetches the attending and not-attending employee id lists for one event post and writes them
 * into the company event store's state. backgroundExecutor sends a GET to the event action URL
 * built from the post id and parses the reply as GoingList, passing a new empty GoingList as the
 * third argument. applyChangeOnBackground copies both lists into the state, and getStore names the
 * CompanyEventStore that receives the change.
 */
package drataren.workmates.social.timeline.store.actions;

import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.timeline.store.CompanyEventStore;

import rx.Observable;

/**
 * Loads who answered an event post: the ids of the employees attending and not attending.
 */
public class SyncGoingListAction extends AsyncActionBase<CompanyEventStore.State, SyncGoingListAction.GoingList> {
    /**
     * Shape of the event action reply. The store receives both lists exactly as parsed, null
     * included.
     */
    public static class GoingList {
        public List<String> attending;
        public List<String> notAttending;
    }

    /**
     * Id of the post whose answers are loaded. It is fixed for the lifetime of the action and used
     * only to build the request URL.
     */
    private final String _postId;

    public SyncGoingListAction(String postId) {
        _postId = postId;
    }

    @Override
    protected Observable<GoingList> backgroundExecutor() {
        return NetworkHelper.rxNetwork.get(GoingList.class, WebApiUrl.getSocialEventActionUrl(_postId), new GoingList());
    }

    @Override
    protected void applyChangeOnBackground(CompanyEventStore.State state, GoingList result) {
        // A null result does not skip the update: setGoingList is still called, with null for both
        // lists.
        state.setGoingList(result != null ? result.attending : null, result != null ? result.notAttending : null);
    }

    @Override
    protected StoreBase<CompanyEventStore.State> getStore() {
        return StoreFactory.get(CompanyEventStore.class);
    }
}
