package drataren.workmates.kudos.models;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * A kudos post as the kudos lists return it; equal by id.
 */
public class Kudos implements Serializable {
    public String id;
    public String postId;
    public String groupId;
    public String badgeId;
    public KudosBadge badge;
    public Date createdOn;
    /**
     * How many kudos the employee has in all, set by the store.
     */
    public int totalCount;

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && StringHelper.equals(id, ((Kudos) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
