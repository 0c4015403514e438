/*
 * Registers or unregisters this device for push notifications with the server, using the user's
 * API token. The constructor builds a DeviceModel from the device identifier, the push token, an
 * app version parsed from a version string and the platform name, and the flag chooses a POST
 * (register) or a DELETE (unregister). Only a successful registration writes the device identifier
 * and push token into the authentication store. Every request carries the same JSON headers with
 * the API token.
 */
package drataren.workmates.account.action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.AppVersionModel;
import drataren.workmates.account.model.DeviceModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;

public class ProcessDeviceTokenAction extends AsyncActionBase<AuthenticationStore.State, Boolean> implements Serializable {
    protected final String apiToken;
    protected final DeviceModel deviceModel;
    protected final boolean isRegister;

    public ProcessDeviceTokenAction(String apiToken, String pushToken, String deviceIdentifier, boolean isRegister) {
        this.apiToken = apiToken;
        this.isRegister = isRegister;
        this.deviceModel = new DeviceModel(deviceIdentifier, pushToken, _getAppVersion(), "android");
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        if (StringHelper.isEmpty(apiToken))
            return null;

        return isRegister ? obsRegisterDevice() : obsUnRegisterDevice();
    }

    protected Observable<Boolean> obsRegisterDevice() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The POST runs synchronously inside the subscription, with the serialized device
                // model as the body.
                HttpResult<String> result = NetworkHelper.post(WebApiUrl.getRegisterDeviceUrl(),
                        JsonHelper.serialize(deviceModel), _getHttpHeader());

                // A null result and a non-success result both become an error with no message, so
                // the caller cannot tell them apart.
                if (result != null && result.isSuccess()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else
                    subscriber.onError(new Throwable());
            }
        });
    }

    protected Observable<Boolean> obsUnRegisterDevice() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Unregistering needs only the device identifier, which goes into the URL; no body
                // is sent.
                HttpResult<String> result = NetworkHelper.delete(WebApiUrl.getUnRegisterDeviceUrl(deviceModel.deviceIdentifier), _getHttpHeader());

                if (result != null && result.isSuccess()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else
                    subscriber.onError(new Throwable());
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean isSent) {
        // A successful unregistration does not change the state; only a register that reported
        // success records the device.
        if (isRegister && isSent)
            state.updateDeviceInfo(deviceModel.deviceIdentifier, deviceModel.pushToken);
    }

    private AppVersionModel _getAppVersion() {
        String versionName = "3.35.1";
        // The dot is quoted because split takes a regex, where a bare "." would match every
        // character. "3.35.1" splits into three parts, giving major 3, minor 35 and patch 1.
        String[] versionNames = versionName.split(Pattern.quote("."));

        int major = 0, minor = 0, patch = 0;
        // A missing or non-numeric part falls back to 0, so "3.35" would give patch 0.
        if (versionNames.length > 0)
            major = StringHelper.parseInteger(versionNames[0], 0);
        if (versionNames.length > 1)
            minor = StringHelper.parseInteger(versionNames[1], 0);
        if (versionNames.length > 2)
            patch = StringHelper.parseInteger(versionNames[2], 0);

        return new AppVersionModel(major, minor, patch);
    }

    private Map<String, String> _getHttpHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "");
        headers.put("Content-Type", "application/json");
        // The API token travels in this custom header rather than in the body.
        headers.put("Mobile_AuthToken", apiToken);
        return headers;
    }
}
