package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;

/**
 * Records that the privacy policy and/or the terms were dealt with, and tells whoever waits on
 * acceptPolicy (the sign-in dialog signs in again).
 */
public class AcceptPolicyAction extends ActionBase<SettingStore.State> {
    private final boolean _isPrivacyPolicy;
    private final boolean _isTermCondition;

    public AcceptPolicyAction(boolean isPrivacyPolicy, boolean isTermCondition) {
        _isPrivacyPolicy = isPrivacyPolicy;
        _isTermCondition = isTermCondition;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected void applyChange(SettingStore.State state) {
        if (_isPrivacyPolicy)
            state.acceptPrivacy(true);
        if (_isTermCondition)
            state.acceptTermCondition(true);
        state.updatePolicy(true);
    }
}
