/*
 * A serializable kudos badge whose identity is its id. Both equals and hashCode use only id and
 * ignore the name, active flag and message.
 */
package drataren.workmates.kudos.models;

import java.io.Serializable;

import drataren.workmates.shared.utilities.StringHelper;

public class KudosBadge implements Serializable{
    public String id;
    public String name;
    public boolean isActive;
    public String predefinedMessage;

    public boolean equals(Object obj) {
        KudosBadge other = obj instanceof KudosBadge ? (KudosBadge) obj : null;
        return other != null && StringHelper.equals(id, other.id);
    }

    public int hashCode() {
        // Reads id directly, so id must be set before a badge is hashed.
        return id.hashCode();
    }
}
