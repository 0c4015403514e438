/*
 * Image or video file entity keyed by a String id, with its resource id, extension, local file,
 * thumbnail, scale flag, duration in seconds, pixel dimensions and video scale size.
 */
package drataren.workmates.shared.model;

import java.io.File;

public class ImageFileInfo extends EntityBase<String> {
    public int size;
    public String id;
    public String resourceId;
    public String extension;
    public File file;
    public String thumbnail;
    public boolean hasScale;
    public double durationInSecond;

    public int width;
    public int height;
    public String videoScaleSize;
    public ImageFileInfo() {
    }

    /**
     * Chains to the id constructor first, so both fields are set.
     */
    public ImageFileInfo(String id, String resourceId) {
        this(id);
        this.resourceId = resourceId;
    }

    public ImageFileInfo(String id) {
        this.id = id;
    }

    /**
     * Satisfies the EntityBase<String> contract by reading and writing the public id field
     * directly.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
