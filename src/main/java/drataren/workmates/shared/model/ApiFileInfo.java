/*
 * Serializable holder for a file's resource id, path, extension, scale, convert and video flags,
 * and video scale size.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public class ApiFileInfo implements Serializable{
    public String resourceId;
    public String path;
    public String extension;
    public boolean hasScale;
    public boolean hasConvert;
    public boolean isVideo;
    public String videoScaleSize;
}
