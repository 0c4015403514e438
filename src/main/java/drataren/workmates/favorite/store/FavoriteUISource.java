/*
 * Filters the people list down to the user's favorites. The result is recomputed and emitted again
 * whenever the people list or the favorites change.
 */
package drataren.workmates.favorite.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;

import rx.Observable;

/**
 * The people of the user's favorites list, as people list models.
 */
public class FavoriteUISource {
    private final FavoriteStore _favoriteStore = StoreFactory.get(FavoriteStore.class);
    private final PeopleUISource _peopleUISource = new PeopleUISource();

    public Observable<Collection<PeopleUIModel>> dataSource() {
        // combineLatest emits nothing until both sources have emitted at least once.
        return Observable.combineLatest(_peopleUISource.peoples(), _favoriteStore.favoriteChanged,
                (Collection<PeopleUIModel> peoples, Collection<Favorite> favorites) -> {
                    // A set of favorite ids makes each person's check a hash lookup instead of a
                    // scan of the favorites.
                    Set<String> ids = new HashSet<>();
                    for (Favorite favorite : favorites) {
                        ids.add(favorite.getId());
                    }

                    Collection<PeopleUIModel> result = new ArrayList<>();
                    for (PeopleUIModel people : peoples) {
                        // Output keeps the people list's order; a favorite with no matching person
                        // is left out.
                        if (ids.contains(people.getId())) result.add(people);
                    }
                    return result;
                });
    }
}
