/*
 * ExecutingAction tracks one running AsyncAction together with the ids it must wait for. execute
 * starts work only when the action is not cancelled, not already running, and waiting on nothing.
 * Success, completion and non-retry errors remove it through the Dispatcher, which unblocks
 * actions waiting on its id. A lock guards the cancel and execute flags and the disposable.
 */
package drataren.android.framework.database.action

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import drataren.android.framework.database.Dispatcher

/**
 * The dispatcher empties sequenceIds through executeNext as earlier actions are removed.
 */
class ExecutingAction(val id: Long, val action: AsyncAction<*, *>, private val sequenceIds: ArrayList<Long>) {
    private var disposable: Disposable? = null
    private var isCancel: Boolean = false
    var isExecute: Boolean = false
        private set
    private val lock = Object()

    fun cancel() {
        synchronized(lock) {
            if (isCancel)
                return
            isCancel = true
        }
        // Disposal and removal happen outside the lock. The flag set first makes repeated cancel
        // calls no-ops.
        this.disposable?.dispose()
        Dispatcher.INSTANCE.remove(this)
    }

    fun execute() {
        synchronized(lock) {
            if (isCancel || isExecute || sequenceIds.size > 0)
                return

            isExecute = true
        }
        val obs = action.execute()
        val d = obs?.subscribe({
            Dispatcher.INSTANCE.remove(this@ExecutingAction)
            action.apply(it)
            Dispatcher.sendEvent(action, null)
        }, {
            val type = action.onError(it)
            when (type) {
                ActionType.RETRY -> {
                    // Resetting the flag makes the action eligible again. Its wait list is already
                    // empty, so the next retry pass or removal restarts it.
                    synchronized(lock) {
                        isExecute = false
                    }
                    Dispatcher.INSTANCE.retry()
                }
                ActionType.COMPLETE,
                ActionType.ERROR -> Dispatcher.INSTANCE.remove(this@ExecutingAction)
            }
            Dispatcher.sendEvent(action, it)
        }, {
            Dispatcher.INSTANCE.remove(this@ExecutingAction)
        })
        // The subscription is stored under the lock. If cancel ran while the disposable was still
        // null, it is disposed here instead.
        synchronized(lock) {
            this.disposable = d
            if (isCancel) d?.dispose()
        }
        // A null Observable gives a null disposable, and cancel then removes the action so that it
        // does not block others.
        if (this.disposable == null) {
            cancel()
        }
    }

    fun sequenceEmpty() : Boolean  {
        return sequenceIds.size == 0
    }

    fun executeNext(prevId: Long) : Boolean  {
        sequenceIds.remove(prevId)
        return sequenceEmpty()
    }
}
