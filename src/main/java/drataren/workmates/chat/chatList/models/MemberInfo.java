/*
 * Holds one chat member's email, sync flag and last-read timestamp. The People profile and the
 * online flag are transient, so they are not serialized and are null or false after
 * deserialization until set again.
 */
package drataren.workmates.chat.chatList.models;

import java.io.Serializable;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class MemberInfo implements Serializable {

    public final String email;
    public final boolean isSynced;
    public final long lastReadTimestamp;
    public transient People people;
    public transient boolean isOnline;


    /**
     * Shortcut that marks the member as synced.
     */
    public MemberInfo(String email,
                      long lastReadTimestamp) {
        this(email, true, lastReadTimestamp);
    }

    public MemberInfo(String email,
                      boolean isSynced,
                      long lastReadTimestamp) {
        this.email = email;
        this.isSynced = isSynced;
        this.lastReadTimestamp = lastReadTimestamp;
    }

    /**
     * Falls back to the email while no People is attached, for example right after
     * deserialization.
     */
    public String getFullName() {
        return people != null ? this.people.fullName : this.email;
    }

    /**
     * A member with no People attached counts as active.
     */
    public boolean isActiveUser() {
        return this.people == null || this.people.isActiveUser();
    }

    /**
     * Identity is the email alone, compared with StringHelper.equals. hashCode uses the same
     * field, so equal members hash alike.
     */
    @Override
    public boolean equals(Object o) {
        MemberInfo memberInfo = o instanceof MemberInfo ? (MemberInfo) o : null;
        return memberInfo != null && StringHelper.equals(this.email, memberInfo.email);
    }

    @Override
    public int hashCode() {
        return this.email.hashCode();
    }
}
