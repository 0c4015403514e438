/*
 * Creates one shared executor for action work: twice as many threads as processors, an unbounded
 * queue, and thread names with a running number.
 */
package drataren.android.redux.eventStore;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pool that runs the background work of async actions.
 */
public class ActionThreadPool {
    public static final ThreadPoolExecutor threadPoolExecutor;

    static {
        int cores = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are equal and the queue is unbounded, so 4 cores give exactly 8
        // threads. Further tasks wait in the queue.
        threadPoolExecutor = new ThreadPoolExecutor(cores * 2, cores * 2, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger _count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "Action #" + _count.getAndIncrement());
            }
        });
        // Idle threads, core ones included, end after 30 seconds, so an idle pool holds no
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }
}
