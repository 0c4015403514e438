/*
 * Sets the home page's five loading flags in the home store with one action. The sync actions
 * raise and clear their own slot through it.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;

/**
 * Sets the loading flags of the home widgets; a null flag stays as it is.
 */
public class UpdateHomeLoadingAction extends ActionBase<HomeStore.State> {
    /**
     * The order is announcements, kudos, posts, events, home events. For example, (null, true,
     * null, null, null) marks only kudos as loading.
     */
    private final Boolean _announcements, _kudos, _posts, _events, _homeEvents;

    public UpdateHomeLoadingAction(Boolean announcements, Boolean kudos, Boolean posts, Boolean events, Boolean homeEvents) {
        _announcements = announcements;
        _kudos = kudos;
        _posts = posts;
        _events = events;
        _homeEvents = homeEvents;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        // All five values are passed on as given, nulls included.
        state.updateLoading(_announcements, _kudos, _posts, _events, _homeEvents);
    }
}
