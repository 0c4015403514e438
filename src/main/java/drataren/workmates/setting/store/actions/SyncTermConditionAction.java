/*
 * Fetches the terms and conditions and stores them in SettingStore's state, and optionally in a
 * temporary slot. Which endpoint is used depends on whether a sign-up token was given or the user
 * already has an access token.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncTermConditionAction extends AsyncActionBase<SettingStore.State, PolicyModel> {
    /**
     * A non-empty token selects the sign-up endpoint, which takes the token as a URL argument.
     */
    protected final String signupToken;
    protected final boolean updateTmp;

    public SyncTermConditionAction(String signupToken) {
        this(signupToken, false);
    }

    public SyncTermConditionAction(String signupToken, boolean updateTmp) {
        this.signupToken = signupToken;
        this.updateTmp = updateTmp;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected Observable<PolicyModel> backgroundExecutor() {
        // The sign-up token wins over the access token. For example, a token "" with a signed-in
        // user goes to getTermConditionUrl. A non-empty token uses the sign-up URL even when an
        // access token exists.
        if (!StringHelper.isEmpty(signupToken))
            return NetworkHelper.rxNetwork.get(
                    PolicyModel.class,
                    WebApiUrl.getSignupTermConditionUrl(signupToken),
                    null);
        else if (AuthenticationStore.hasAccessToken())
            return NetworkHelper.rxNetwork.get(PolicyModel.class, WebApiUrl.getTermConditionUrl(), null);
        // Reached only when there is no sign-up token and no access token, so no request is built.
        return null;
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, PolicyModel model) {
        state.updateTermCondition(model);
        // The main slot is always updated. The temporary slot is updated only when the action was
        // created with updateTmp true.
        if (this.updateTmp) state.updateTmpTermCondition(model);
    }
}
