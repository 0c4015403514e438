/*
 * Fetches the tenant's field-detail list and merges it into TenantStore through
 * State.updateFields. The store is looked up through StoreFactory, and TenantStore's dispatching
 * rule is keyed on this action class.
 */
package drataren.workmates.setting.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncFieldAction extends AsyncActionBase<TenantStore.State, List<FieldDetailModel>> {
    @Override
    protected Observable<List<FieldDetailModel>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<FieldDetailModel> type, so Gson
        // builds FieldDetailModel elements. A plain List.class would lose the element type.
        Type type = new TypeToken<List<FieldDetailModel>>(){}.getType();
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getFieldDetailUrl(),null);
    }

    @Override
    protected void applyChangeOnBackground(TenantStore.State state, List<FieldDetailModel> data) {
        // updateFields ignores an empty list, so an empty response keeps the cached fields.
        state.updateFields(data);
    }

    @Override
    protected StoreBase<TenantStore.State> getStore() {
        return StoreFactory.get(TenantStore.class);
    }
}
