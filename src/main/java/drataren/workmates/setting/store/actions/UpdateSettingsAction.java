/*
 * Switches one user setting on or off. applyChange writes the new value into SettingStore's state,
 * and backgroundExecutor sends it to the given URL: PUT to enable, DELETE to disable. The sound
 * setting only changes local state. The action is Serializable, so its three fields carry the
 * whole request.
 */
package drataren.workmates.setting.store.actions;

import java.io.Serializable;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class UpdateSettingsAction extends AsyncActionBase<SettingStore.State, Void> implements Serializable {
    private String _url;
    private boolean _value;
    private SettingType _type;

    /**
     * The url should point at the endpoint for this exact setting, since the action adds no path
     * of its own.
     */
    public UpdateSettingsAction(SettingType type, String url, boolean newValue) {
        _url = url;
        _value = newValue;
        _type = type;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected void applyChange(SettingStore.State state) {
        // The local value comes from the constructor flag alone, not from the server response.
        state.updateValue(_type, _value);
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        // Sound has no server call, so no observable is built for it.
        if (_type == SettingType.sound) return null;

        // True maps to PUT and false maps to DELETE. Either HttpResult is mapped to null, because
        // only success or failure matters.
        return _value
                ? NetworkHelper.rxNetwork.put(_url).map(new Func1<HttpResult, Void>() {
            @Override
            public Void call(HttpResult result) {
                return null;
            }
        })
                : NetworkHelper.rxNetwork.delete(_url).map(new Func1<HttpResult, Void>() {
            @Override
            public Void call(HttpResult result) {
                return null;
            }
        });
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTime) {
        // Any non-null error gives PAUSE, and a null error gives COMPLETE. retryTime is not used
        // in this decision.
        return e != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, Void data) {

    }

    /**
     * The value passed to state.updateValue to choose which flag changes. Only sound skips the
     * network call.
     */
    public enum SettingType {
        mention, comment, reaction, chat, weeklyDigest, feedUpdate, sound, dueReminder, newTask, updateTaskStatus
    }

}
