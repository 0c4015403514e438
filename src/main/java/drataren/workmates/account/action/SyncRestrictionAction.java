/*
 * Fetches the current user's restriction list and stores it in the authentication state. It does
 * so only when the setting store reports the workmates feature as enabled.
 */
package drataren.workmates.account.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.RestrictModel;

import rx.Observable;

public class SyncRestrictionAction extends AsyncActionBase<AuthenticationStore.State, List<RestrictModel>> {
    @Override
    protected Observable<List<RestrictModel>> backgroundExecutor() {
        // The TypeToken keeps the element type List<RestrictModel>, which erasure would lose, so
        // the JSON can be parsed into RestrictModel items.
        Type dataType = new TypeToken<List<RestrictModel>>() {
        }.getType();

        // When the feature is disabled, no request is built and null is returned in place of an
        // observable.
        return SettingStore.instance.isWorkmatesEnabled()
                ? NetworkHelper.rxNetwork.get(dataType, WebApiUrl.getRestrictionUrl(), (List<RestrictModel>) null)
                : null;
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, List<RestrictModel> data) {
        // The list is passed on unchecked, so a null result reaches the state as is.
        state.updateRestriction(data);
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }
}
