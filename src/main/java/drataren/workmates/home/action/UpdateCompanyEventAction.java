/*
 * Stores the user's answer to a company event in the home store through setGoingEvent.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

/**
 * Shows the user's answer to a company event on the home widget.
 */
public class UpdateCompanyEventAction extends ActionBase<HomeStore.State> {
    /**
     * The answer handed over by the caller, applied unchanged.
     */
    private final GoingEventAction.GoingEventResult _result;

    public UpdateCompanyEventAction(GoingEventAction.GoingEventResult result) {
        _result = result;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        // The whole result object is passed on. How it changes the state is decided by
        // setGoingEvent.
        state.setGoingEvent(_result);
    }
}
