/*
 * Static helpers that test for emptiness and build arrays, maps and sets, treating a null source
 * as empty instead of throwing.
 */
package drataren.workmates.shared.utilities;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.model.EntityBase;
import rx.functions.Func1;

/**
 * Null-safe collection helpers; a null collection, map or array counts as empty.
 */
public class CollectionHelper {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Class<T> type, Collection<? extends T> collection) {
        // Array.newInstance creates an array of the runtime element type, since a generic T[]
        // cannot be created directly; null input gives a zero-length array.
        if (collection == null) return (T[]) Array.newInstance(type, 0);
        // The array is sized to the collection, so toArray fills this array instead of allocating
        // another.
        return collection.toArray((T[]) Array.newInstance(type, collection.size()));
    }

    /**
     * Maps each entity by its id; a later entity with the same id replaces an earlier one.
     */
    public static <K, T extends EntityBase<K>> Map<K, T> toMap(Collection<T> items) {
        Map<K, T> map = new HashMap<>();
        if (items == null) return map;
        for (T item : items) {
            map.put(item.getId(), item);
        }
        return map;
    }

    public static <K, T> Map<K, T> toMap(Collection<T> items, Func1<T, K> keySelector) {
        Map<K, T> map = new HashMap<>();
        if (items == null) return map;
        for (T item : items) {
            // As with the id map, a repeated key keeps the last item.
            map.put(keySelector.call(item), item);
        }
        return map;
    }

    @SafeVarargs
    public static <T> HashSet<T> toHashSet(T... items) {
        HashSet<T> set = new HashSet<>();
        if (items == null) return set;
        // Duplicate items collapse into one entry.
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    public static boolean isEmpty(ImmutableSet<?> set) {
        return set == null || set.isEmpty();
    }
}
