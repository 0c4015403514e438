/*
 * Fetches the invitation behind a sign-up token and, when one comes back, stores it in the setting
 * store for the sign-up screens to read.
 */
package drataren.workmates.company.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.company.models.AcceptInviteModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Reads the invitation of a sign-up token.
 */
public class GetAcceptInviteAction extends AsyncActionBase<SettingStore.State, AcceptInviteModel> {
    private final String _signUpToken;

    public GetAcceptInviteAction(String signUpToken) {
        _signUpToken = signUpToken;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        // The setting store is reached through its static instance rather than StoreFactory.
        return SettingStore.instance;
    }

    @Override
    protected Observable<AcceptInviteModel> backgroundExecutor() {
        return NetworkHelper.rxNetwork.get(AcceptInviteModel.class, WebApiUrl.getAcceptInviteUrl(_signUpToken), null);
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, AcceptInviteModel model) {
        // A null answer is skipped, so whatever invitation the state already holds is kept.
        if (model != null) state.updateAcceptInvite(model);
    }
}
