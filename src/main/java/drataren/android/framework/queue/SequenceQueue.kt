package drataren.android.framework.queue

import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.ThreadHelper

/**
 * Runs added tasks one at a time in insertion order, off the main thread.
 */
class SequenceQueue {
    private val lock = Any()
    private val tasks = ArrayList<Runnable>()

    fun add(runnable: Runnable) {
        if (ThreadHelper.isMainThread) {
            // Queued here, in the caller's order: the pool's threads may start in any order
            if (synchronized(lock) { tasks.add(runnable); tasks.size == 1 })
                ThreadHelper.runBackground { execute(runnable) }
        } else
            run(runnable)
    }

    /**
     * The running task stays at index 0 until it finishes.
     */
    private val next : Runnable? get() {
        if (tasks.isNotEmpty()) return tasks[0]

        return null
    }

    private fun run(runnable: Runnable) {
        // Only the caller whose task is alone in the list starts running. Others just enqueue.
        execute(synchronized(lock) {
            tasks.add(runnable)
            // Another task is already running; it will pick this one up when done
            if (tasks.size > 1) null
            else next
        })
    }

    private fun execute(runnable: Runnable?) {
        if (runnable != null) {
            try {
                runnable.run()
            } catch (ex: Throwable) {
                LogHelper.error(ex)
            } finally { remove(runnable) }
        }
    }

    /**
     * The finishing thread goes on to run each new head in turn, until none is left.
     */
    private fun remove(runnable: Runnable) {
        var finished = runnable
        while (true) {
            val head = synchronized(lock) {
                tasks.remove(finished)

                next
            } ?: return
            try {
                head.run()
            } catch (ex: Throwable) {
                LogHelper.error(ex)
            }
            finished = head
        }
    }
}
