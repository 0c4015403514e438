package drataren.android.utils.thread;

import android.os.Process;

/**
 * Work for a background thread, run at background priority.
 */
public abstract class RunnableBackGround implements Runnable {
    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        execute();
    }

    public abstract void execute();
}
