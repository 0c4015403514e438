package drataren.workmates.shared.model;

/**
 * Data with whether it has been synchronized with the server yet, and the server's total count.
 */
public class SyncData<T> {
    public final T data;
    public final boolean isSync;
    public Integer total;

    public SyncData(T data, boolean isSync) {
        this.data = data;
        this.isSync = isSync;
    }
}
