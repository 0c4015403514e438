/*
 * Loads the inbox settings through InboxApp's blocking helper, wrapped in an Observable, and
 * stores the result in SettingStore's state through updateInboxSetting.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.setting.models.InboxSettingModel;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;
import rx.Subscriber;

public class SyncInboxSettingAction extends AsyncActionBase<SettingStore.State, InboxSettingModel> {
    @Override
    protected Observable<InboxSettingModel> backgroundExecutor() {
        // Observable.create defers the blocking call until subscription, so the request runs on
        // whichever thread subscribes, not at construction.
        return Observable.create(new Observable.OnSubscribe<InboxSettingModel>() {
            @Override
            public void call(Subscriber<? super InboxSettingModel> subscriber) {
                String settingUrl = InboxApp.getSettingUrl();
                InboxSettingModel model = InboxApp.get(settingUrl, InboxSettingModel.class, null);
                // Emits exactly one item and then completes. Whatever InboxApp.get returns is
                // passed on unchanged to applyChangeOnBackground.
                subscriber.onNext(model);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, InboxSettingModel data) {
        state.updateInboxSetting(data);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }
}
