package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;

/**
 * Asks the signed-in user to sign out, e.g. before following a password link meant for another
 * account; data goes with the request to whoever handles the answer.
 */
public class ConfirmLogoutAction extends ActionBase<AuthenticationStore.State> {
    private final AuthenticationStore.ConfirmLogoutType _type;
    private final Object _data;

    public ConfirmLogoutAction(AuthenticationStore.ConfirmLogoutType type, Object data) {
        _type = type;
        _data = data;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        state.confirmLogout(_type, _data);
    }
}
