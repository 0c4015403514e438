/*
 * Writes a leave period model into TimeOffStore. getStore resolves the store through StoreFactory,
 * and applyChange passes the model fixed at construction to updateCurrentPeriod.
 */
package drataren.workmates.timeOff.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.store.TimeOffStore;

/**
 * Puts a leave period worked out by the server into TimeOffStore (null clears it).
 */
public class UpdateLeavePeriodAction extends ActionBase<TimeOffStore.State> {
    private final LeavePeriodModel _model;

    public UpdateLeavePeriodAction(LeavePeriodModel model) {
        _model = model;
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected void applyChange(TimeOffStore.State state) {
        // The model reference is handed on without any check.
        state.updateCurrentPeriod(_model);
    }
}
