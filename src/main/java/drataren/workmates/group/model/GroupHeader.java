package drataren.workmates.group.model;

import java.io.Serializable;

/**
 * A group's cover image and the crops used for the header and for list rows.
 */
public class GroupHeader implements Serializable {
    public String headerResourceId;
    public String headerResourceCropParametersCsv;
    public String listResourceCropParametersCsv;
}
