/*
 * Plain holder for a picked file's path, thumbnail, extension, video duration, scale flag and
 * scale size.
 */
package drataren.workmates.shared.model;

public class SelectFileInfo {
    public String path;
    public String thumbnail;
    public String extension;
    public long videoDuration;
    public boolean hasScale;
    public String videoScaleSize;
}
