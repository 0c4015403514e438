package drataren.workmates.shared.model;

import java.util.UUID;

/**
 * An entity that can exist on the device before the server gives it an id. Until then it is
 * known by tempId, and two unsynchronized entities are equal when their tempIds are.
 */
public abstract class SyncEntity<T> extends EntityBase<T> {

    public String tempId = UUID.randomUUID().toString();

    public boolean isSynchronized() {
        T id = getId();
        return id != null && !"".equals(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SyncEntity)) return false;
        SyncEntity<?> other = (SyncEntity<?>) obj;
        if (getId() != null || other.getId() != null) return super.equals(obj);
        return tempId != null && tempId.equals(other.tempId);
    }

    @Override
    public int hashCode() {
        if (getId() != null) return getId().hashCode();
        return tempId != null ? tempId.hashCode() : entityHashCode();
    }
}
