package drataren.workmates.social.models;

import drataren.workmates.shared.model.EntityBase;

/**
 * A file attached to a post or task, as the API sends it.
 */
public class Attachment extends EntityBase<String> {
    public String id;
    public String name;
    public long sizeInBytes;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
