package drataren.android.media.structure;

/**
 * A cache of values by key kept in memory.
 */
public abstract class MemoryCache<V> {
    public abstract V get(String key);

    public abstract void put(String key, V value);

    public abstract V remove(String key);

    public abstract void clear();
}
