/*
 * Holds one media attachment's resource name, ids and duration; getImageResourceId returns the
 * thumbnail id when it is non-empty and otherwise the main resource id.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

import drataren.workmates.shared.utilities.StringHelper;

public class SocialMedia implements Serializable {
    public String resourceName;
    public String resourceId;
    public String thumbnailResourceId;
    public Double durationInSeconds;

    public String getImageResourceId() {
        return StringHelper.isEmpty(thumbnailResourceId) ? resourceId : thumbnailResourceId;
    }
}
