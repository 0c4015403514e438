/*
 * Reads only the first state value from the store through take(1) and passes it to
 * executeAsync(s). If the store or its state stream is null, the result is null, and
 * ExecutingAction then cancels the action.
 */
package drataren.android.framework.database.action

import io.reactivex.Observable
import java.io.UnsupportedEncodingException
import drataren.android.framework.database.store.IState

/**
 * Execute async with state
 */

abstract class StateAsyncAction<S : IState, R>(isChanged: Boolean = false) : AsyncAction<S, R>(isChanged) {

    final override fun executeAsync(): Observable<R>? {
        return getS()?.obsState()?.take(1)?.flatMap {
            return@flatMap executeAsync(it)
        }
    }

    @Throws(UnsupportedEncodingException::class)
    abstract fun executeAsync(s: S?): Observable<R>?
}
