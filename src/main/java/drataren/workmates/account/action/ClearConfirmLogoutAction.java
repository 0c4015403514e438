/*
 * Synchronous action on the AuthenticationStore singleton that calls clearConfirmLogout on its
 * state. It undoes what ConfirmLogoutAction sets.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;

/**
 * Drops the pending sign-out request once it has been shown.
 */
public class ClearConfirmLogoutAction extends ActionBase<AuthenticationStore.State> {
    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        state.clearConfirmLogout();
    }
}
