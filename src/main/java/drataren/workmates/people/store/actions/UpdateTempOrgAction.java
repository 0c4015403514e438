/*
 * Action that passes an organization data object, captured at construction, to TempPeopleStore's
 * State.updateOrgData when it runs. The object is passed as is, with no copy and no null check
 * here.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.TempOrgData;
import drataren.workmates.people.store.TempPeopleStore;

/**
 * Hands the organization lookups (positions, locations, divisions, departments) to the people map.
 */
public class UpdateTempOrgAction extends ActionBase<TempPeopleStore.State> {
    private final TempOrgData _orgData;

    public UpdateTempOrgAction(TempOrgData orgData) {
        _orgData = orgData;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        state.updateOrgData(_orgData);
    }
}
