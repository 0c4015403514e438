package drataren.android.utils.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class CollectionHelper {
    /**
     * A null iterable counts as empty.
     */
    public static boolean isEmpty(Iterable<?> items) {
        if (items == null)
            return true;
        if (items instanceof Collection)
            return ((Collection<?>) items).isEmpty();
        return !items.iterator().hasNext();
    }

    /**
     * The same items in any order; two empty or null lists are the same.
     */
    public static <T> boolean isTheSameList(Collection<T> list1, Collection<T> list2) {
        if (isEmpty(list1) || isEmpty(list2))
            return isEmpty(list1) && isEmpty(list2);
        return list1.size() == list2.size() && counts(list1).equals(counts(list2));
    }

    private static <T> Map<T, Integer> counts(Collection<T> items) {
        Map<T, Integer> result = new HashMap<>();
        for (T item : items) {
            Integer count = result.get(item);
            result.put(item, count == null ? 1 : count + 1);
        }
        return result;
    }

    /**
     * @return the first item the predicate accepts, or null
     */
    public static <T> T first(Iterable<T> items, Func1<T, Boolean> predicate) {
        if (items == null)
            return null;
        for (T item : items)
            if (Boolean.TRUE.equals(predicate.call(item)))
                return item;
        return null;
    }

    public static Integer[] toObjects(int[] values) {
        if (values == null)
            return new Integer[0];
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = values[i];
        return result;
    }

    /**
     * Keys come from keySelector; a later item with the same key replaces an earlier one.
     */
    public static <K, T> Map<K, T> toMap(Iterable<T> items, Func1<T, K> keySelector) {
        Map<K, T> result = new HashMap<>();
        if (items != null)
            for (T item : items)
                result.put(keySelector.call(item), item);
        return result;
    }

    /**
     * The items of both, first then second; null counts as empty.
     */
    public static <T> List<T> combine(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> result = new ArrayList<>();
        if (first != null)
            result.addAll(first);
        if (second != null)
            result.addAll(second);
        return result;
    }
}
