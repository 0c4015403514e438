/*
 * Defines actions whose result arrives through an Observable. dispatch sends them to
 * Dispatcher.dispatchAsync. ExecutingAction later calls execute and, on success, apply(result),
 * which passes the store state and the result to applyAsyncChanged. Subclasses override the three
 * rule hooks, which checkRules asks for each pending action.
 */
package drataren.android.framework.database.action

import io.reactivex.Observable
import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.store.IState
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.function.IFunction1

/**
 * Dispatch action for executing async data, then changed state
 */

abstract class AsyncAction<S : IState, R>(private val isChanged: Boolean = false) : ActionBase<S>() {

    override fun dispatch() {
        Dispatcher.INSTANCE.dispatchAsync(this)
    }

    /**
     * Applies the synchronous base change at dispatch time only when isChanged is true. With the
     * default of false, nothing changes until the result arrives.
     */
    final override fun apply() {
        if (isChanged)
            super.apply()
    }

    fun apply(result: Any?) {
        // The result is cast to R without a check, so a mismatched type fails inside
        // applyAsyncChanged.
        getS()?.applyChanged({ applyAsyncChanged(it, result as R) })
    }

    protected abstract fun executeAsync(): Observable<R>?

    fun execute(): Observable<R>? {
        return executeAsync()
    }

    open fun onError(t: Throwable): ActionType {
        return ActionType.ERROR
    }

    protected abstract fun applyAsyncChanged(state: S?, result: R?): S?

    open fun cancelAfter(after: ActionBase<*>): Boolean = false
    open fun cancelBefore(before: ActionBase<*>): Boolean = false
    open fun sequence(action: ActionBase<*>): Boolean = false
}
