/*
 * Dispatches Runnables either to the main looper or to a shared pool of background-priority worker
 * threads, created once when the object initializes.
 */
package drataren.android.framework.helper

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadHelper {

    private const val KEEP_ALIVE_TIME = 1L
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    /**
     * Core and maximum pool sizes are both twice the core count, for example 8 threads on 4 cores.
     * Because the queue is unbounded, extra tasks wait instead of adding threads.
     */
    private val CORE_POOL_SIZE = NUMBER_OF_CORES * 2
    private val MAX_POOL_SIZE = NUMBER_OF_CORES * 2
    private val TIME_UNIT = TimeUnit.SECONDS
    private val sBackgroundThreadFactory = ThreadFactory { runnable ->
        val thread = Thread {
            // Priority is set inside the new thread itself, because setThreadPriority affects the
            // calling thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            runnable.run()
        }
        thread
    }
    private val mainThreadExecutor = Handler(Looper.getMainLooper())
    private val backgroundThreadExecutor: ThreadPoolExecutor

    init {
        val workQueue = LinkedBlockingQueue<Runnable>()
        backgroundThreadExecutor = ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TIME_UNIT,
            workQueue,
            sBackgroundThreadFactory
        )
    }

    val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    fun runMain(runnable: Runnable) {
        // Always posts, so the runnable runs later even when called from the main thread.
        mainThreadExecutor.post(runnable)
    }

    fun runBackground(runnable: Runnable) {
        backgroundThreadExecutor.execute(runnable)
    }
}
