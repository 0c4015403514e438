/*
 * Fetches the core HR presence model with the current API token and copies it into SettingStore's
 * state when the fetch returns a model.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;

/**
 * Loads whether the tenant's core HR system is present into SettingStore.
 */
public class SyncCoreHrPresentModel extends AsyncActionBase<SettingStore.State, CoreHrPresentAPIModel> {
    @Override
    protected Observable<CoreHrPresentAPIModel> backgroundExecutor() {
        // The token is read when backgroundExecutor builds the observable, not when the action is
        // constructed.
        return AccountHelper.createObsGetCoreHrPresent(AuthenticationStore.getApiToken());
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, CoreHrPresentAPIModel data) {
        // A null model leaves the previously stored model in place instead of clearing it.
        if (data != null)
            state.updateCoreHrPresentModel(data);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }
}
