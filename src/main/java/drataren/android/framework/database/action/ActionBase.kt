package drataren.android.framework.database.action

import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.function.IFunction1

/**
 * An action changes the state of its store: start() dispatches it when isValid(), and the
 * Dispatcher applies applyChanged to the store's state in the store's queue.
 */
abstract class ActionBase<S> {
    protected abstract fun getStore(): StoreBase<S>?

    fun getS(): StoreBase<S>? = getStore()

    open fun isValid(): Boolean = true

    /**
     * Whether the Dispatcher reports this action on Dispatcher.obsAction.
     */
    open fun handleEvent(): Boolean = true

    /**
     * @return the new state; null or the same state changes nothing
     */
    open fun applyChanged(state: S?): S? = state

    open fun apply() {
        getS()?.applyChanged(IFunction1 { applyChanged(it) })
    }

    open fun dispatch() {
        Dispatcher.INSTANCE.dispatch(this)
    }

    fun start() {
        if (isValid())
            dispatch()
    }
}
