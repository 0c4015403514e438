/*
 * Small collection utilities covering null-safe emptiness checks, keying entities by id, and
 * comparing maps entry by entry.
 */
package drataren.android.framework.helper

import drataren.android.framework.database.store.EntityBase

object CollectionHelper {

    fun isEmpty(collection: Collection<*>?): Boolean {
        return collection?.isEmpty() ?: true
    }

    fun <K, T : EntityBase<K>> listToMap(list: List<T>): HashMap<K, T> {
        val map = HashMap<K, T>()
        for (item in list) {
            // Items with a null id are skipped, and a later item with a repeated id replaces the
            // earlier one.
            map[item.id ?: continue] = item
        }
        return map
    }

    fun <K, V> isSameMap(map1: Map<K, V>, map2: Map<K, V>): Boolean {
        if (map1.size != map2.size) return false
        for ((key, _) in map1) {
            if (!map2.containsKey(key)) return false
            if (map1[key] != map2[key]) return false
        }
        return true
    }
}
