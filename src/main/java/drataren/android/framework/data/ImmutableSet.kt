package drataren.android.framework.data

/**
 * A set kept in insertion order whose update returns a changed copy and leaves this one as it
 * was, so a state holding it can be compared with the state before.
 */
open class ImmutableSet<T> : LinkedHashSet<T> {
    constructor() : super()
    constructor(collection: Collection<T>?) : this() {
        if (collection != null)
            super.addAll(collection)
    }

    /**
     * An equal item is replaced by the new one, which moves to the end.
     */
    fun update(item: T?): ImmutableSet<T> {
        if (item == null) return this
        return update(listOf(item))
    }

    fun update(collection: Collection<T>?): ImmutableSet<T> {
        if (collection.isNullOrEmpty()) return this
        val newSet = ImmutableSet(this)
        newSet.removeAll(collection.toSet())
        newSet.addAll(collection)
        return newSet
    }
}
