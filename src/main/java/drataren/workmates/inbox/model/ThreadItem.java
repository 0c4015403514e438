package drataren.workmates.inbox.model;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.EntityBase;

public class ThreadItem extends EntityBase<Integer> {
    public int id;
    public String name;
    public int unreadCount;
    public boolean archived;
    public List<Member> members;
    public String data;
    public boolean muted;
    public MessageItem lastMessage;
    public Date updatedAt;

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        ThreadItem item = obj instanceof ThreadItem ? (ThreadItem) obj : null;
        // A thread with id 0 is never equal to any thread, so unsaved threads never match by
        // equals.
        return item != null && item.id != 0 && this.id == item.id;
    }

    @Override
    public int hashCode() {
        // Id 0 falls back to entityHashCode(); any other id is its own hash.
        return this.id == 0 ? entityHashCode() : this.id;
    }
}
