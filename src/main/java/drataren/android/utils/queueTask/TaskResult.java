package drataren.android.utils.queueTask;

/**
 * What a QueueTask reports for one of its items: a value, its completion or its error.
 */
public class TaskResult<T> {
    public enum Type {
        NEXT,
        COMPLETED,
        ERROR
    }

    public final Type type;
    public final T item;
    public final Object value;
    public final Throwable error;

    public TaskResult(Type type, T item, Object value, Throwable error) {
        this.type = type;
        this.item = item;
        this.value = value;
        this.error = error;
    }
}
