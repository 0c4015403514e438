/*
 * Replaces the local favorites with the server's copy of the favorites list. backgroundExecutor
 * waits for the list id, fetches the employees in that list and hands them to
 * applyChangeOnBackground, which calls refreshFavorites. The fetch runs only when
 * PeopleHelper.showPeople() is true; otherwise the executor is null. Because it replaces the set
 * outright, it takes the server's view over any local adds or removes.
 */
package drataren.workmates.favorite.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncFavoriteListAction extends AsyncActionBase<FavoriteStore.State, Collection<Favorite>>
{
    @Override
    protected StoreBase<FavoriteStore.State> getStore()
    {
        return StoreFactory.get(FavoriteStore.class);
    }

    @Override
    protected void applyChangeOnBackground(FavoriteStore.State currentState, Collection<Favorite> data)
    {
        // A null result keeps the current set, while an empty collection clears it.
        currentState.refreshFavorites(data);
    }

    @Override
    protected Observable<Collection<Favorite>> backgroundExecutor()
    {
        final FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);
        if(PeopleHelper.showPeople())
            return favoriteStore.favoriteListStorageIdSource().flatMap(new Func1<Long, Observable<Collection<Favorite>>>()
            {
                @Override
                public Observable<Collection<Favorite>> call(Long favoriteListStorageId)
                {
                    // Gson needs the full generic type to read the response as a collection of
                    // Favorite.
                    final Type collectionType = new TypeToken<Collection<Favorite>>(){}.getType();
                    // The list id is put into the URL. Whatever ArrayList comes back passes
                    // through unchanged, only widened to Collection.
                    return NetworkHelper.rxNetwork.get(collectionType, WebApiUrl.getEmployeesInListUrl(favoriteListStorageId), (ArrayList<Favorite>) null).map(new Func1<ArrayList<Favorite>, Collection<Favorite>>()
                    {
                        @Override
                        public Collection<Favorite> call(ArrayList<Favorite> favorites)
                        {
                            return favorites;
                        }
                    });
                }
            });

        // When PeopleHelper.showPeople() is false, no request is built and null is returned in
        // place of an Observable.
        return null;
    }
}
