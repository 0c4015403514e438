package drataren.workmates.social.models;

/**
 * One status choice in the status menu: icon, cover image and background colour.
 */
public class LeaveStatusUIModel {
    public int imgIcon;
    public int bgImage;
    public int bgColor;
    public boolean showImage;
}
