package drataren.workmates.social.models.item;

/**
 * Reply to a file upload: the id of the stored resource.
 */
public class ResourceModel {
    public String resourceId;
}
