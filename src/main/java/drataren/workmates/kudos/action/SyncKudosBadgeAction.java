/*
 * Loads the list of kudos badges and adds it to the kudos store. backgroundExecutor returns an
 * observable that performs a blocking GET when subscribed and deserializes the JSON body into
 * badges. applyChangeOnBackground hands that collection to state.addKudosBadges.
 */
package drataren.workmates.kudos.action;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.Subscriber;

public class SyncKudosBadgeAction extends AsyncActionBase<KudosStore.State, Collection<KudosBadge>> {

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, Collection<KudosBadge> result) {
        state.addKudosBadges(result);
    }

    @Override
    protected Observable<Collection<KudosBadge>> backgroundExecutor() {
        // The request is skipped only when Workmates is disabled and the tenant is also not a
        // kudos tenant. If either check passes, the fetch runs.
        if (!SettingStore.instance.isWorkmatesEnabled() && !SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant)) {
            return null;
        }
        return Observable.create(new Observable.OnSubscribe<Collection<KudosBadge>>() {
            @Override
            public void call(Subscriber<? super Collection<KudosBadge>> subscriber) {
                String url = WebApiUrl.getKudosBadgeUrl();
                HttpResult httpResult = NetworkHelper.get(url);
                // A null or unsuccessful response emits no value and only completes, so that run
                // produces no badge collection.
                if (httpResult != null && httpResult.isSuccess()) {
                    // The body is cast to a String and parsed as a list of badges, with an empty
                    // ArrayList passed as the helper's third argument.
                    Collection<KudosBadge> objects = JsonHelper.deSerialize(new TypeToken<List<KudosBadge>>() {
                    }.getType(), (String) httpResult.data, new ArrayList<KudosBadge>());
                    subscriber.onNext(objects);
                }
                subscriber.onCompleted();
            }
        });
    }
}
