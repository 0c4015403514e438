package drataren.workmates.shared.model;

/**
 * A screen's model wrapping the entity it shows and edits.
 */
public abstract class UIModel<T> {
    public T entity;

    public UIModel(T entity) {
        this.entity = entity;
    }
}
