package drataren.workmates.home.model;

import java.io.Serializable;

/**
 * Which home widgets have been loaded from the backend at least once.
 */
public class HomeSyncModel implements Serializable {
    public boolean syncAnnounces;
    public boolean syncKudos;
    public boolean syncPosts;
    public boolean syncEvents;
    public boolean syncHomeEvents;
}
