/*
 * Synchronous action that hands the People object given to the constructor to updateUser on the
 * AuthenticationStore singleton's state.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;

/**
 * Keeps the signed-in user's saved profile in step after it was loaded or edited.
 */
public class UpdateCurrentUserAction extends ActionBase<AuthenticationStore.State> {
    private final People _user;

    public UpdateCurrentUserAction(People user) {
        _user = user;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        // The same People instance is passed on without a copy. A null user is forwarded as it is.
        state.updateUser(_user);
    }
}
