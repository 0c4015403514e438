/*
 * Sends the requested push notification setting to the inbox service. The value goes into
 * SettingStore's state only when the call reports success, so a failed request leaves the stored
 * setting as it was.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;

/**
 * Turns the chat service's push notifications on (PUT) or off (DELETE).
 */
public class UpdateInboxPushAction extends AsyncActionBase<SettingStore.State, Boolean> {
    /**
     * One value picks both the HTTP verb and what is stored: true enables, false disables.
     */
    private final boolean _value;

    public UpdateInboxPushAction(boolean value) {
        _value = value;
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // fromCallable defers the blocking HTTP call until the observable is subscribed. The
        // call's Boolean becomes the success flag passed to applyChangeOnBackground.
        return Observable.fromCallable(() -> _value ? InboxApp.put(InboxApp.getPushSettingUrl()) : InboxApp.delete(InboxApp.getPushSettingUrl()));
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, Boolean isSuccess) {
        if (isSuccess)
            state.updateInboxPushSetting(_value);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }
}
