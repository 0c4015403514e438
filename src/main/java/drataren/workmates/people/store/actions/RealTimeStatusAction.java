/*
 * Handles a leave status pushed for one employee. The signed-in user is routed to
 * UpdateCurrentUserStatusAction, which also updates the saved user. Anyone else is updated only if
 * they are already present in TempPeopleStore's people map.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * Applies a leave status pushed by the server for one employee.
 */
public class RealTimeStatusAction extends ActionBase<TempPeopleStore.State> {
    private final String _employeeId;
    private final LeaveStatusType _status;

    public RealTimeStatusAction(String employeeId, LeaveStatusType status) {
        _employeeId = employeeId;
        _status = status;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        // For the current user this action delegates and stops, so the status is applied once,
        // through the path that also updates the saved user.
        if (StringHelper.equals(_employeeId, AuthenticationStore.getUserId())) {
            new UpdateCurrentUserStatusAction(_status).start();
            return;
        }

        People people = StoreFactory.get(TempPeopleStore.class).getPeopleMap().get(_employeeId);
        // An employee who is not yet in the map is ignored. The held People object is changed in
        // place and then republished.
        if (people != null) {
            people.leaveStatus = _status;
            state.updateCurrentPeople(people);
        }
    }
}
