/*
 * Adds employees to favorites in two steps. applyChange puts them into FavoriteStore's state at
 * once, then backgroundExecutor sends the same ids to the server's favorites list. The server call
 * waits for the store's list id, so it cannot go out before that id is known. The HTTP outcome
 * becomes a Boolean, and applyChangeOnBackground leaves the state alone because the local change
 * is already made.
 */
package drataren.workmates.favorite.store.actions;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.favorite.business.FavoriteHelper;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class AddFavoriteAction extends OnlineRetryAction<FavoriteStore.State, Boolean>
{
    private final Collection<String> _addFavoriteIds;

    public AddFavoriteAction(Collection<String> addFavoriteIds)
    {
        this._addFavoriteIds = addFavoriteIds;
        // The analytic event is logged when the action is built, whether or not it is later
        // started.
        new AnalyticAction(AnalyticType.Favourites, LocalizeUtil.localize.addFavourite()).start(); //log analytic;
    }

    @Override
    protected StoreBase<FavoriteStore.State> getStore()
    {
        return StoreFactory.get(FavoriteStore.class);
    }

    @Override
    protected void applyChange(FavoriteStore.State currentState)
    {
        // Empty input changes nothing locally.
        if(CollectionHelper.isEmpty(_addFavoriteIds)) return;
        Collection<Favorite> favorites = new ArrayList<>();

        for(String id : _addFavoriteIds)
        {
            // Only the id is known here, so each Favorite is built from its id alone.
            Favorite f = new Favorite(id);
            favorites.add(f);
        }

        currentState.addFavorites(favorites);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);
        // flatMap sends the post once the store supplies the list id, and that id goes into the
        // URL.
        return favoriteStore.favoriteListStorageIdSource().flatMap(new Func1<Long, Observable<Boolean>>()
        {
            @Override
            public Observable<Boolean> call(Long favoriteListStorageId)
            {
                // The body is FavoriteHelper's encrypted form of all the ids, placed inside the
                // literal template {employeeIds: [...]}.
                String data = String.format("{employeeIds: [%s]}", FavoriteHelper.getEncryptedIds(CollectionHelper.toArray(String.class, _addFavoriteIds)));
                String url = WebApiUrl.getAddEmployeesToListUrl(favoriteListStorageId);
                return NetworkHelper.rxNetwork.post(url, data).map(new Func1<HttpResult<String>, Boolean>()
                {
                    @Override
                    public Boolean call(HttpResult<String> httpResult)
                    {
                        // True only when the HTTP result reports success. Nothing in this class
                        // undoes the local add when it is false.
                        return httpResult.isSuccess();
                    }
                });
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(FavoriteStore.State currentState, Boolean result)
    {
        // no action here
    }
}
