/*
 * Keeps the user's favorite employees and the server id of their favorites list, and publishes
 * both through RxJava subjects. Persistence goes through FileStoreBase: onSave hands back only the
 * favorites set, onInitState restores it, and hasChanged lets the base class ask whether the set
 * changed since a given date. The State mutators, called by the favorite actions, swap in a new
 * ImmutableSet and emit its toList() on favoriteChanged. Network actions wait on
 * favoriteListStorageIdSource before building their URLs.
 */
package drataren.workmates.favorite.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.actions.AddFavoriteAction;
import drataren.workmates.favorite.store.actions.GetFavoriteListIdAction;
import drataren.workmates.favorite.store.actions.RemoveFavoriteAction;
import drataren.workmates.favorite.store.actions.SyncFavoriteListAction;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class FavoriteStore extends FileStoreBase<FavoriteStore.State>
{
    /**
     * Holds the latest list id. As a BehaviorSubject it replays that value to late subscribers,
     * and subscribers that arrive before any id is known wait for the first emission.
     */
    private BehaviorSubject<Long> _favoriteListStorageIdSource = BehaviorSubject.create();
    private BehaviorSubject<Collection<Favorite>> _favoriteSource = BehaviorSubject.create();

    public final rx.Observable<Collection<Favorite>> favoriteChanged = _favoriteSource.asObservable();

    @Override
    protected void onInitState(Object rawData, Action0 invokeUpdateState)
    {
        this.state = new FavoriteStore.State();
        // Only an ImmutableSet is taken from the saved data. Anything else, null included, keeps
        // the empty set that the new State starts with.
        this.state.favorites = rawData instanceof ImmutableSet ? (ImmutableSet<Favorite>)rawData : this.state.favorites;

        invokeUpdateState.call();
        // Subscribers get the restored favorites at once, before any sync with the server.
        _favoriteSource.onNext(this.state.favorites.toList());

        // The id is not in the saved data, which holds only the favorites. A zero id starts a
        // lookup, and GetFavoriteListIdAction later feeds the subject through
        // updateFavoriteListStorageId.
        if(this.state.favoriteListStorageId == 0)
            new GetFavoriteListIdAction().start();
        else
            _favoriteListStorageIdSource.onNext(this.state.favoriteListStorageId);
    }

    @Override
    protected Rule[] createDispatchingRules()
    {
        return new Rule[]
        {
            new SequenceRule(AddFavoriteAction.class, RemoveFavoriteAction.class, SyncFavoriteListAction.class),
            new CancelExecutingRule(SyncFavoriteListAction.class)
        };
    }

    @Override
    protected Object onSave()
    {
        return state.favorites;
    }

    @Override
    protected boolean hasChanged(Date date)
    {
        return state.favorites.hasChanged(date);
    }

    public Observable<Long> favoriteListStorageIdSource()
    {
        // first() completes after one value. Each caller gets the current id, or the next one
        // emitted, and no later updates.
        return _favoriteListStorageIdSource.asObservable().first();
    }

    /**
     * Non-static so its mutators can emit on the store's subjects. Each mutator replaces the set
     * rather than editing it.
     */
    public class State
    {
        protected long favoriteListStorageId;
        protected ImmutableSet<Favorite> favorites = new ImmutableSet<Favorite>();

        public void addFavorites(Collection<Favorite> favorites)
        {
            if(CollectionHelper.isEmpty(favorites)) return;

            this.favorites = this.favorites.addOrUpdate(favorites);
            _favoriteSource.onNext(this.favorites.toList());
        }

        public void refreshFavorites(Collection<Favorite> favorites)
        {
            // Only null is ignored here, so an empty collection clears the set. addFavorites and
            // removeFavorites skip empty input instead.
            if(favorites == null) return;

            this.favorites = new ImmutableSet<>(favorites);
            _favoriteSource.onNext(this.favorites.toList());
        }

        public void removeFavorites(Collection<Favorite> favorites)
        {
            if(CollectionHelper.isEmpty(favorites)) return;

            this.favorites = this.favorites.removeAll(favorites);
            _favoriteSource.onNext(this.favorites.toList());
        }

        public void updateFavoriteListStorageId(long value)
        {
            favoriteListStorageId = value;
            _favoriteListStorageIdSource.onNext(favoriteListStorageId);
        }
    }
}
