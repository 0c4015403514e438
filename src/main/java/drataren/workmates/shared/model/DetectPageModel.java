package drataren.workmates.shared.model;

import java.util.Date;

/**
 * The page to ask for next: its index and the server date of the items already loaded.
 */
public class DetectPageModel {
    public int pageIndex;
    public Date lastDate;
}
