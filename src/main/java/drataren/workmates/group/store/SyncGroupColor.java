/*
 * Fetches the list of group colors and hands it to the group store.
 */
package drataren.workmates.group.store;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Loads the colors a group can have into the group store.
 */
public class SyncGroupColor extends AsyncActionBase<GroupStore.State, List<GroupColor>> {

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<List<GroupColor>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<GroupColor> type at runtime for
        // the JSON parser; null is the fallback value.
        return NetworkHelper.rxNetwork.get(new TypeToken<List<GroupColor>>() {}.getType(),
                WebApiUrl.getAllGroupColorUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, List<GroupColor> colors) {
        // A null or empty answer keeps the colors already known.
        state.addGroupColors(colors);
    }
}
