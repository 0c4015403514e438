package drataren.workmates.shared.model;

/**
 * A selectable filter entry.
 */
public class SelectFilterModel {
    public final String id;
    public final String name;

    public SelectFilterModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
