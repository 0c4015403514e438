package drataren.workmates.social.models;

/**
 * A picture for a comment: a local file path to upload, or an uploaded resource id.
 */
public class PictureModel {
    public final String path;
    public final String resourceId;

    public PictureModel(String path, String resourceId) {
        this.path = path;
        this.resourceId = resourceId;
    }
}
