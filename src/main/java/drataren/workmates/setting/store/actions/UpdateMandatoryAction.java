/*
 * Synchronously writes the flag given at construction into SettingStore's state through
 * updateMandatory.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;

/**
 * Whether mandatory tasks still wait before the app can be used.
 */
public class UpdateMandatoryAction extends ActionBase<SettingStore.State> {
    private final boolean _hasMandatory;

    public UpdateMandatoryAction(boolean hasMandatory) {
        _hasMandatory = hasMandatory;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected void applyChange(SettingStore.State state) {
        // The value is not compared with the current one; each dispatch overwrites it, even with
        // the same value.
        state.updateMandatory(_hasMandatory);
    }
}
