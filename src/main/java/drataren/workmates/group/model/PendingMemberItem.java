package drataren.workmates.group.model;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * A person's request to join a group; requests are equal when they are from the same person.
 */
public class PendingMemberItem implements Serializable {
    public String memberId;
    public Date createdOn;

    @Override
    public int hashCode() {
        return memberId != null ? memberId.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof PendingMemberItem && memberId != null
                && StringHelper.equals(memberId, ((PendingMemberItem) obj).memberId);
    }
}
