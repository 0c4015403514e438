/*
 * Holds an app version in three parts, so 2.5.1 becomes (2, 5, 1).
 */
package drataren.workmates.account.model;

import java.io.Serializable;

/**
 * Serializable, so a DeviceModel that carries it can be serialized too.
 */
public class AppVersionModel implements Serializable {
    public int major;
    public int minor;
    public int patch;

    public AppVersionModel(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
