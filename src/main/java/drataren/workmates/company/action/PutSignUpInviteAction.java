/*
 * Sends the user's answer to an invitation with PUT and passes the setup token it returns to the
 * setting store. The invitation token from GetAcceptInviteAction addresses the request.
 */
package drataren.workmates.company.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.company.models.SetupTokenModel;
import drataren.workmates.company.models.SignUpModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Answers an invitation and receives the token to set up the new user's profile. A failed
 * request gives an empty token.
 */
public class PutSignUpInviteAction extends AsyncActionBase<SettingStore.State, SetupTokenModel> {
    private final SignUpModel _model;
    private final String _invitationToken;

    public PutSignUpInviteAction(SignUpModel model, String invitationToken) {
        _model = model;
        _invitationToken = invitationToken;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected Observable<SetupTokenModel> backgroundExecutor() {
        // The body is the SignUpModel as JSON; the fresh SetupTokenModel is the fallback, whose
        // setupToken is null.
        return NetworkHelper.rxNetwork.put(SetupTokenModel.class, WebApiUrl.getSetupTokenUrl(_invitationToken),
                JsonHelper.serialize(_model), new SetupTokenModel());
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, SetupTokenModel model) {
        // Unlike GetAcceptInviteAction there is no null check, so the state receives the fallback
        // model too and must handle a null setupToken.
        state.updateSignUpInvite(model);
    }
}
