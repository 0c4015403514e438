/*
 * Copies an input stream into the file output in 8192-byte chunks. After each chunk it calls
 * onProgress with the running total, e.g. 8192, 16384, then 20000 for a 20000-byte input.
 */
package drataren.android.storage.file.executor;

import java.io.InputStream;
import java.io.OutputStream;

import drataren.android.storage.file.Cancellation;

/**
 * Copies a stream into the file; the copy stops when the cancellation is set.
 */
public class StreamWriteExecutor implements WriteExecutor<InputStream> {
    @Override
    public void save(InputStream data, OutputStream outputStream, Cancellation cancellation) throws Throwable {
        byte[] buffer = new byte[8192];
        long total = 0;
        int count;
        while ((count = data.read(buffer)) != -1) {
            // Cancellation is checked after a chunk is read but before it is written, so that
            // chunk is dropped and the output ends at the last full write.
            if (cancellation != null && cancellation.isCancel)
                break;
            outputStream.write(buffer, 0, count);
            total += count;
            onProgress(total);
        }
    }

    protected void onProgress(long totalBytes) { }
}
