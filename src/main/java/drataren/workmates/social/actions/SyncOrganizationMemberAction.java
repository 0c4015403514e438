/*
 * Fetches the members of one organization unit in the background and adds them to PeopleStore.
 * backgroundExecutor picks the endpoint from the posting type and requests a List<People>.
 * applyChangeOnBackground then adds whatever came back to the store's state.
 */
package drataren.workmates.social.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.PostingType;

import rx.Observable;

/**
 * Loads the members of one location, division or department into the people list.
 */
public class SyncOrganizationMemberAction extends AsyncActionBase<PeopleStore.State, List<People>> {
    private final PostingType _type;
    private final String _orgId;

    public SyncOrganizationMemberAction(PostingType type, String orgId) {
        _type = type;
        _orgId = orgId;
    }

    @Override
    protected Observable<List<People>> backgroundExecutor() {
        // Only LOCATION, DIVISION and DEPARTMENT map to an endpoint. Any other type, including
        // null, leaves url null.
        String url = _type == PostingType.LOCATION ? WebApiUrl.getMemberLocationUrl(_orgId)
                : _type == PostingType.DIVISION ? WebApiUrl.getMemberDivisionUrl(_orgId)
                : _type == PostingType.DEPARTMENT ? WebApiUrl.getMemberDepartmentUrl(_orgId)
                : null;
        // With no endpoint, an empty Observable emits no list, so no request is made.
        if (url == null) return Observable.empty();

        Type type = new TypeToken<List<People>>() {
        }.getType();
        // The TypeToken keeps the generic List<People> type for Gson. The empty list is passed to
        // get as its default value.
        return NetworkHelper.rxNetwork.get(type, url, (List<People>) new ArrayList<People>());
    }

    @Override
    protected void applyChangeOnBackground(PeopleStore.State state, List<People> people) {
        // A null or empty list leaves the stored people untouched, so an empty answer never
        // removes anyone.
        if (people != null && !people.isEmpty()) state.addPeoples(people);
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }
}
