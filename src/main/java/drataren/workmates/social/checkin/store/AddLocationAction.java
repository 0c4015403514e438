/*
 * A synchronous action on LocationStore. applyChange hands the list given at construction to
 * State.setLocations, which emits it as the new value of the locations stream. A null list becomes
 * an empty one there.
 */
package drataren.workmates.social.checkin.store;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.SocialLocation;

/**
 * Replaces the nearby places with the ones just found.
 */
public class AddLocationAction extends ActionBase<LocationStore.State> {
    private final List<SocialLocation> _locations;

    public AddLocationAction(List<SocialLocation> locations) {
        _locations = locations;
    }

    @Override
    protected void applyChange(LocationStore.State state) {
        state.setLocations(_locations);
    }

    @Override
    protected StoreBase<LocationStore.State> getStore() {
        return StoreFactory.get(LocationStore.class);
    }
}
