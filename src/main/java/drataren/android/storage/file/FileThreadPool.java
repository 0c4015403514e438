/*
 * Holds one shared thread pool for file work and a helper that joins path pieces with the platform
 * separator.
 */
package drataren.android.storage.file;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileThreadPool {
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private static final ThreadPoolExecutor _threadPool;

    static{
        final BlockingQueue<Runnable> visitQueue = new LinkedBlockingQueue<Runnable>(64);

        // With 4 cores there are 5 core threads and at most 16 threads. Threads beyond the core
        // count start only after the 64-slot queue is full; after that, execute throws
        // RejectedExecutionException.
        _threadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES + 1,
                NUMBER_OF_CORES * 4,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                visitQueue);
    }

    public static void start(Runnable runnable){
        _threadPool.execute(runnable);
    }

    /**
     * Each piece is trimmed and loses its leading separators before the pieces are joined. For
     * example, " /a" and "b" give "a/b" where the separator is '/'.
     */
    static String buildFilePath(String... pieces) {
        char separatorChar = File.separatorChar;
        StringBuilder path = new StringBuilder();

        for (String piece : pieces) {
            piece = piece.trim();

            while (piece.length() > 0 && piece.charAt(0) == separatorChar) {
                piece = piece.substring(1);
            }

            if (path.length() > 0) {
                path.append(separatorChar);
            }

            path.append(piece);
        }
        return path.toString();
    }
}
