/*
 * Holds one state value and publishes each accepted value through a BehaviorSubject, which replays
 * the latest state to new subscribers. Loading and every change are queued on the same
 * SequenceQueue. Writes to state, saving and clearing run under one lock.
 */
package drataren.android.framework.database.store

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.function.IFunction1
import drataren.android.framework.queue.SequenceQueue

abstract class StoreBase<S> @JvmOverloads protected constructor(isLoaded: Boolean = false) {
    private var isClear = false
    protected var state: S? = null
    private val queue = SequenceQueue()
    private val lock = Object()
    private val subject = BehaviorSubject.create<S>()

    /**
     * When the state is already loaded, the state is built synchronously in the constructor.
     * Otherwise loading is queued like a change.
     */
    init {
        if (isLoaded)
            onLoaded()
        else
            queue.add { onLoaded() }
    }

    private fun onLoaded() {
        // initState returning null, such as when no data was saved, falls back to a brand-new
        // state.
        state = initState() ?: newState()
        subject.onNext(state!!)
    }

    fun clear() {
        synchronized(lock) {
            isClear = true
            clearData()
        }
    }

    fun obsState(): Observable<S> {
        return subject.observeOn(Schedulers.newThread())
    }

    fun applyChanged(action: IFunction1<S, S>) {
        queue.add {
            val newState = action.call(state)

            synchronized(lock) {
                // isClear is never reset, so after clear() no change is stored or emitted again. A
                // null result or one equal to the current state is also dropped, without saving or
                // notifying.
                if (!isClear && newState != null && newState != state) {
                    state = newState
                    saveData(newState)
                    subject.onNext(newState)
                }
            }
        }
    }

    protected abstract fun newState(): S
    protected abstract fun initState(): S?
    protected abstract fun saveData(state: S)
    protected abstract fun clearData()
}
