/*
 * Its delete and update methods return a modified copy and leave the receiver as it is, while
 * inherited ArrayList mutators still change it in place. Null or empty input returns the same
 * instance instead of a copy. Matching uses equals.
 */
package drataren.android.framework.data

import drataren.android.framework.helper.CollectionHelper

open class ImmutableList<T> : ArrayList<T> {
    constructor() : super()
    constructor(collection: Collection<T>?) : this() {
        if (collection != null) {
            super.addAll(collection)
        }
    }

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override val size: Int
        get() {
            return super.size
        }

    fun delete(item: T): ImmutableList<T> {
        if (item == null) {
            return this
        }

        val newList = ImmutableList(this)
        newList.remove(item)

        return newList
    }

    fun delete(collection: Collection<T>?): ImmutableList<T> {
        if (CollectionHelper.isEmpty(collection)) {
            return this
        }

        val newList = ImmutableList(this)
        // removeAll drops every equal occurrence, while update removes only the first one.
        newList.removeAll(collection!!)

        return newList
    }

    fun update(collection: Collection<T>?): ImmutableList<T> {
        if (CollectionHelper.isEmpty(collection)) {
            return this
        }

        val newList = ImmutableList(this)
        for (item in collection!!) {
            // An equal item is removed and the new one is appended at the end. For example,
            // [a,b,c] updated with b' becomes [a,c,b'].
            if (newList.contains(item)) {
                newList.remove(item)
            }

            //always use the new value of item
            newList.add(item)
        }

        return newList
    }

    fun update(item: T, isAdd: Boolean = true): ImmutableList<T> {
        if (item == null) {
            return this
        }

        var exist = false

        val newList = ImmutableList(this)
        if (newList.contains(item)) {
            newList.remove(item)
            exist = true
        }

        //always use the new value of item
        if (isAdd || exist) {
            newList.add(item)
        }

        return newList
    }
}
