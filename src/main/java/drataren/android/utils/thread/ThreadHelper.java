package drataren.android.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread checks and posting; background work goes to the Kotlin framework.helper.ThreadHelper
 * pool.
 */
public class ThreadHelper {
    private static Handler _mainHandler;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void start(Runnable runnable) {
        drataren.android.framework.helper.ThreadHelper.INSTANCE.runBackground(runnable);
    }

    /**
     * Runs at once on the main thread, else posts there.
     */
    public static void runUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }
        synchronized (ThreadHelper.class) {
            if (_mainHandler == null)
                _mainHandler = new Handler(Looper.getMainLooper());
        }
        _mainHandler.post(runnable);
    }
}
