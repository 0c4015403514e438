/*
 * Keeps one lazily created store per class key. Each key is registered with a factory function and
 * held either strongly or weakly. Every map access is synchronized on one lock. getStore returns
 * null for an unregistered key; otherwise it builds the store on first request. clear() clears
 * each store that currently exists and drops it, so the next request builds a new one.
 */
package drataren.android.framework.database.store

import java.lang.ref.WeakReference

import drataren.android.framework.function.IFunction0

object StoreFactory {
    private val lock = Any()// for blocking multiple thread
    private val storeMap = HashMap<Class<*>, IStore<*>>()

    fun clear() {
        synchronized(lock) {
            for (entry in storeMap) {
                entry.value.clear()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : StoreBase<*>> getStore(key: Class<T>): T? {
        return synchronized(lock) {
            return if (storeMap.containsKey(key)) {
                // as? gives null rather than throwing if the factory produced a store of another
                // class.
                storeMap[key]!!.getStore() as? T
            } else
                null
        }
    }

    fun <T : StoreBase<*>> register(key: Class<T>, func: IFunction0<out T>, isWeak: Boolean = true) {
        synchronized(lock) {
            // A repeated register for the same key is ignored, keeping the first factory and its
            // weak or strong choice.
            if (!storeMap.containsKey(key))
                storeMap[key] = if (isWeak) WeakStore(func) else StrongStore(func)
        }
    }

    /**
     * Holds the created store until clear(), so it outlives all callers.
     */
    private class StrongStore<T : StoreBase<*>> constructor(private val func: IFunction0<out T>) : IStore<T> {
        private var value: T? = null

        override fun clear() {
            value?.clear()
            value = null
        }

        override fun getStore(): T {
            if (value == null)
                value = func.call()

            return value!!
        }
    }

    /**
     * Once the garbage collector reclaims the store, the next getStore calls the factory again.
     * That gives a new instance that reloads its state.
     */
    private class WeakStore<T : StoreBase<*>> constructor(private val func: IFunction0<out T>) : IStore<T> {
        private var refValue: WeakReference<T?> = WeakReference(null)

        override fun clear() {
            refValue.get()?.clear()
            refValue = WeakReference(null)
        }

        override fun getStore(): T {
            val value = refValue.get()
            if (value != null)
                return value
            else {
                val tmpValue = func.call()
                refValue = WeakReference(tmpValue)
                return tmpValue
            }
        }
    }

    private interface IStore<T : StoreBase<*>> {
        fun clear()
        fun getStore(): T
    }
}
