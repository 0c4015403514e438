package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;

/**
 * An entity keyed by an id of type T. Two entities are equal when their ids are set and equal; an
 * entity without an id is equal only to itself.
 */
public abstract class EntityBase<T> implements Serializable, DetectableChange {

    /**
     * When this entity last changed; a store sets it to now on every change so observers see it.
     */
    public Date lastChanged = new Date();

    @Override
    public Date getLastChanged() {
        return lastChanged;
    }

    public abstract T getId();

    public abstract void setId(T value);

    protected int entityHashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof EntityBase)) return false;
        T id = getId();
        return id != null && id.equals(((EntityBase<?>) obj).getId());
    }

    @Override
    public int hashCode() {
        T id = getId();
        return id != null ? id.hashCode() : entityHashCode();
    }
}
