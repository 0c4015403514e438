package drataren.workmates.shared.model;

/**
 * An index letter and the list position where its items start.
 */
public class IndexModel {
    public final int index;
    public final String text;

    public IndexModel(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
