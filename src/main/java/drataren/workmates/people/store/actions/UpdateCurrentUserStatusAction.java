/*
 * Sets the signed-in user's leave status in two places: on the user held by AuthenticationStore,
 * which is saved through UpdateCurrentUserAction, and on that user's entry in TempPeopleStore's
 * people map. Each place is updated independently, and only if it is present.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * Sets the signed-in user's leave status, on the saved user and in the people map.
 */
public class UpdateCurrentUserStatusAction extends ActionBase<TempPeopleStore.State> {
    private final LeaveStatusType _status;

    public UpdateCurrentUserStatusAction(LeaveStatusType status) {
        _status = status;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        People user = AuthenticationStore.getUser();
        // With no signed-in user object nothing is saved, but the people map below is still
        // checked.
        if (user != null) {
            user.leaveStatus = _status;
            new UpdateCurrentUserAction(user).start();
        }

        // The map entry is looked up by the user id, changed in place and republished; if the user
        // is missing from the map, only the saved user changes.
        People people = StoreFactory.get(TempPeopleStore.class).getPeopleMap().get(AuthenticationStore.getUserId());
        if (people != null) {
            people.leaveStatus = _status;
            state.updateCurrentPeople(people);
        }
    }
}
