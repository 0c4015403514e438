/*
 * Removes employees from favorites. applyChange drops them from FavoriteStore's state at once,
 * then backgroundExecutor asks the server to delete them from the favorites list. The request
 * waits for the store's list id before building its URL. Its HTTP outcome is mapped to a Boolean
 * and not applied back to the state, because the local removal has already happened.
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

public class RemoveFavoriteAction extends OnlineRetryAction<FavoriteStore.State, Boolean>
{
    /**
     * Ids of the employees to remove.
     */
    private final Collection<String> _addFavoriteIds;

    public RemoveFavoriteAction(Collection<String> addFavoriteIds)
    {
        this._addFavoriteIds = addFavoriteIds;
        // Logs the edit-favourite analytic event when the action is constructed, before any start.
        new AnalyticAction(AnalyticType.Favourites, LocalizeUtil.localize.editFavourite()).start(); //log analytic;
    }

    @Override
    protected StoreBase<FavoriteStore.State> getStore()
    {
        return StoreFactory.get(FavoriteStore.class);
    }

    @Override
    protected void applyChange(FavoriteStore.State currentState)
    {
        // Empty input leaves the state untouched.
        if(CollectionHelper.isEmpty(_addFavoriteIds)) return;
        Collection<Favorite> favorites = new ArrayList<>();

        for(String id : _addFavoriteIds)
        {
            // Builds Favorite objects from ids alone, and removeFavorites hands these to the set's
            // removeAll.
            Favorite f = new Favorite(id);
            favorites.add(f);
        }

        currentState.removeFavorites(favorites);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);
        // Waits for the list id from the store, then issues the delete with that id.
        return favoriteStore.favoriteListStorageIdSource().flatMap(new Func1<Long, Observable<Boolean>>()
        {
            @Override
            public Observable<Boolean> call(Long favoriteListStorageId)
            {
                final String url = WebApiUrl.getRemoveEmployeesFromListUrl(favoriteListStorageId);
                // Same body shape as the add request: the encrypted ids inside {employeeIds:
                // [...]}, sent as the body of the DELETE.
                final String data = String.format("{employeeIds: [%s]}", FavoriteHelper.getEncryptedIds(CollectionHelper.toArray(String.class, _addFavoriteIds)));
                return NetworkHelper.rxNetwork.delete(url, data).map(new Func1<HttpResult, Boolean>()
                {
                    @Override
                    public Boolean call(HttpResult httpResult)
                    {
                        // Only a success flag. Nothing in this class restores the removed
                        // favorites when it is false.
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
