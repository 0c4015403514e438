/*
 * Fetches the privacy policy and stores it in SettingStore's state, and also in the temporary slot
 * when asked. The constructors chain defaults: no arguments means updateTmp and isSignUp are both
 * false.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncPrivacyPolicyAction extends AsyncActionBase<SettingStore.State, PolicyModel> {
    /**
     * When true, the fetched policy is also written with updateTmpPrivacyPolicy, as well as into
     * the main slot.
     */
    protected final boolean updateTmp;
    /**
     * Passed to getPrivacyPolicyUrl to pick the URL variant used for sign-up.
     */
    protected final boolean isSignUp;

    public SyncPrivacyPolicyAction() {
        this(false);
    }

    public SyncPrivacyPolicyAction(boolean updateTmp) {
        this(updateTmp, false);
    }

    public SyncPrivacyPolicyAction(boolean updateTmp, boolean isSignUp) {
        this.updateTmp = updateTmp;
        this.isSignUp = isSignUp;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected Observable<PolicyModel> backgroundExecutor() {
        // Unlike the other setting fetches here, this request adds
        // NetworkHelper.getSimpleHeader().
        return NetworkHelper.rxNetwork.get(
                PolicyModel.class, WebApiUrl.getPrivacyPolicyUrl(this.isSignUp), null, NetworkHelper.getSimpleHeader());
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, PolicyModel model) {
        state.updatePrivacyPolicy(model);
        // The main copy is always written, and the temporary copy only when updateTmp is set. Both
        // receive the same model instance.
        if(this.updateTmp) state.updateTmpPrivacyPolicy(model);
    }
}
