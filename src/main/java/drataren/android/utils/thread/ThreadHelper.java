/*
 * Holds two static resources: a fixed pool for background Runnables and a lazily created Handler
 * on the main Looper. runUiThread runs work inline when the caller is already on the main thread
 * and otherwise posts it through that Handler, so it can be called from any thread.
 */
package drataren.android.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread checks and posting, and a shared pool for background work.
 */
public class ThreadHelper {
    /**
     * The pool size is twice the processor count, e.g. 8 threads on 4 cores, and extra tasks wait
     * in its queue. Threads are named Background #1, #2 and so on.
     */
    private static final ExecutorService _background = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() * 2, new ThreadFactory() {
                private final AtomicInteger _count = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "Background #" + _count.getAndIncrement());
                }
            });
    private static Handler _mainHandler;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void start(Runnable runnable) {
        _background.execute(runnable);
    }

    /**
     * Runs at once on the main thread, else posts there.
     */
    public static void runUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }
        // The Handler is created under the class lock, so concurrent first calls build only one.
        // It binds to the main Looper, not the caller's.
        synchronized (ThreadHelper.class) {
            if (_mainHandler == null)
                _mainHandler = new Handler(Looper.getMainLooper());
        }
        _mainHandler.post(runnable);
    }
}
