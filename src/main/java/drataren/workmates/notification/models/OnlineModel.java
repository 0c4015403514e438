package drataren.workmates.notification.models;

import java.util.Date;

/**
 * Whether someone (or the device's network) is online, and since when.
 */
public class OnlineModel {
    public boolean isOnline;
    public Date lastChanged = new Date();

    public OnlineModel(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
