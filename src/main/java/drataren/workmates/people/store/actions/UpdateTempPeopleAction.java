/*
 * Action that rebuilds TempPeopleStore's people map from a map of employees keyed by string,
 * handed unchanged to State.updatePeoples. The map reference is kept until the action runs, so
 * changes the caller makes before then are seen.
 */
package drataren.workmates.people.store.actions;

import java.util.Map;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.people.store.TempPeopleStore;

/**
 * Rebuilds the people map from the synced employees.
 */
public class UpdateTempPeopleAction extends ActionBase<TempPeopleStore.State> {
    private final Map<String, Employee> _employees;

    public UpdateTempPeopleAction(Map<String, Employee> employees) {
        _employees = employees;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        state.updatePeoples(_employees);
    }
}
