/*
 * Finds the server id of the user's list named favorites and stores it in FavoriteStore.
 * backgroundExecutor fetches the employee lists and picks out that id. applyChangeOnBackground
 * passes it to updateFavoriteListStorageId, which releases the add, remove and sync actions
 * waiting on favoriteListStorageIdSource.
 */
package drataren.workmates.favorite.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.EmployeePreference;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class GetFavoriteListIdAction extends AsyncActionBase<FavoriteStore.State, Long>
{
    private final String FAVORITE_LIST = "favorites";

    @Override
    protected Observable<Long> backgroundExecutor()
    {
        // Gson needs the full generic type to deserialise a list of EmployeePreference.
        final Type collectionType = new TypeToken<List<EmployeePreference>>(){}.getType();

        // The lookup runs only when PeopleHelper.isShowDirectory() is true. Otherwise null is
        // returned in place of an Observable.
        if(PeopleHelper.isShowDirectory())
            return NetworkHelper.rxNetwork.get(collectionType, WebApiUrl.getEmployeeListsUrl(), new ArrayList<EmployeePreference>()).map(new Func1<ArrayList<EmployeePreference>, Long>()
            {
                @Override
                public Long call(ArrayList<EmployeePreference> list)
                {
                    long listIdStorage = 0;
                    for(EmployeePreference prefer : list)
                    {
                        // Only the list's name is lowercased, so a list named Favorites with id 42
                        // matches and yields 42.
                        if(prefer.name.toLowerCase().equals(FAVORITE_LIST))
                        {
                            listIdStorage = prefer.id;
                            break;
                        }
                    }
                    // Stays zero when no list matches. That zero is still written to the store and
                    // emitted to waiting actions.
                    return listIdStorage;
                }
            });

        return null;
    }

    @Override
    protected void applyChangeOnBackground(FavoriteStore.State currentState, Long data)
    {
        currentState.updateFavoriteListStorageId(data);
    }

    @Override
    protected StoreBase<FavoriteStore.State> getStore()
    {
        return StoreFactory.get(FavoriteStore.class);
    }
}
