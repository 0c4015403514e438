package drataren.workmates.shared.model;

/**
 * How many items a list holds and whether more can be loaded.
 */
public class MoreItem {
    public final int count;
    public final boolean hasMore;

    public MoreItem(int count, boolean hasMore) {
        this.count = count;
        this.hasMore = hasMore;
    }
}
