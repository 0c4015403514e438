/*
 * Sends the requested e-mail notification setting to the inbox service. The value goes into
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
 * Turns the chat service's e-mail notifications on (PUT) or off (DELETE).
 */
public class UpdateInboxEmailAction extends AsyncActionBase<SettingStore.State, Boolean> {
    /**
     * One value picks both the HTTP verb and what is stored: true enables, false disables.
     */
    private final boolean _value;

    public UpdateInboxEmailAction(boolean value) {
        _value = value;
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // fromCallable defers the blocking HTTP call until the observable is subscribed. The
        // call's Boolean becomes the success flag passed to applyChangeOnBackground.
        return Observable.fromCallable(() -> _value ? InboxApp.put(InboxApp.getEmailSettingUrl()) : InboxApp.delete(InboxApp.getEmailSettingUrl()));
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, Boolean isSuccess) {
        if (isSuccess)
            state.updateInboxEmailSetting(_value);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }
}
