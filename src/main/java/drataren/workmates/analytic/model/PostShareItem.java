package drataren.workmates.analytic.model;

/**
 * A post shared to another app. id is made on the device, so a later report of the app that was
 * chosen updates the same share; appId is the id the server gave the share.
 */
public class PostShareItem {
    public final String id;
    public final String postId;
    public String appName;
    public final String platform;
    public String appId;

    public PostShareItem(String id, String postId, String appName, String platform) {
        this.id = id;
        this.postId = postId;
        this.appName = appName;
        this.platform = platform;
    }
}
