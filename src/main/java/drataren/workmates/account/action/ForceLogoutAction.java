/*
 * Synchronous action on the AuthenticationStore singleton that signs out the current user without
 * a confirmation step.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;

/**
 * Signs out whoever is signed in, without asking.
 */
public class ForceLogoutAction extends ActionBase<AuthenticationStore.State> {
    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        // With nobody signed in, getUser is null, so the state is left untouched and logOut is not
        // called.
        if (AuthenticationStore.getUser() != null)
            state.logOut();
    }
}
