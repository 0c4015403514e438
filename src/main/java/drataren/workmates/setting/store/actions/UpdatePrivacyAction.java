package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;

/**
 * The backend refused a request until a newly published privacy policy is accepted.
 */
public class UpdatePrivacyAction extends ActionBase<SettingStore.State> {
    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected void applyChange(SettingStore.State state) {
        state.acceptPrivacy(false);
    }
}
