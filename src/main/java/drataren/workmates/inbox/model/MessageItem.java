/*
 * Chat message entity that syncs with a server id through SyncEntity; the constructors stamp a
 * send time and wrap the sender id in a Member. A message counts as synchronized once it holds a
 * non-empty server id. Until then, equality falls back to the inherited tempId. Transient flags
 * carry display state and are skipped by Java serialization.
 */
package drataren.workmates.inbox.model;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.shared.utilities.StringHelper;

public class MessageItem extends SyncEntity<String> {
    public Date sentAt;
    public String content;
    public Member sentBy;
    public MessageType type;
    public String data;
    public MessageInfo messageInfo;
    public List<String> joinIds;
    public String rename;
    public String id;
    public FileInfo fileInfo;
    public String filePath;

    // use for UI
    public transient boolean showInfo;
    public transient boolean showTime;
    public transient boolean isInRange;

    public MessageItem() {
    }

    public MessageItem(String content, String currentUserId) {
        this(content, currentUserId, null);
    }

    public MessageItem(String content, String currentUserId, String data) {
        // Uses the current time as the send date.
        this(content, new Date(), currentUserId, data);
    }

    public MessageItem(String content, Date sentAt, String currentUserId, String data) {
        this.data = data;
        this.sentAt = sentAt;
        this.content = content;
        this.sentBy = new Member(currentUserId);
    }

    /**
     * Empty only when both content and data are empty, so a message that carries only data is not
     * empty.
     */
    public boolean isEmpty(){
        return StringHelper.isEmpty(this.content) && StringHelper.isEmpty(this.data);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Becomes true once setId stores a non-empty server id.
     */
    @Override
    public boolean isSynchronized() {
        return !StringHelper.isEmpty(this.id);
    }

    /**
     * Matching non-null server ids make two items equal. Otherwise, two items that both lack an id
     * match by tempId, and any item equals itself. Example: ids "a" and "a" are equal, and two
     * null ids with the same tempId are equal; id "a" against a null id is equal only for the same
     * instance.
     */
    @Override
    public boolean equals(Object obj) {
        MessageItem item = obj instanceof MessageItem ? (MessageItem) obj : null;
        if (item != null && item.id != null && this.id != null && StringHelper.equals(item.id, this.id))
            return true;

        return item != null
                && ((this.id == null && item.id == null && StringHelper.equals(this.tempId, item.tempId))
                || this == obj);
    }
}
