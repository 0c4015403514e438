/*
 * Bundles one device's identifier, push token, app version and platform into one serializable
 * value.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

/**
 * Device registration sent to the push-device endpoint.
 */
public class DeviceModel implements Serializable {
    public String deviceIdentifier;
    public String pushToken;
    /**
     * Has to be serializable as well, or serializing this model fails.
     */
    public AppVersionModel appVersion;
    public String platform;

    public DeviceModel(String deviceIdentifier, String pushToken, AppVersionModel appVersion, String platform) {
        this.deviceIdentifier = deviceIdentifier;
        this.pushToken = pushToken;
        this.appVersion = appVersion;
        this.platform = platform;
    }
}
