/*
 * Turns an opened file stream into a value. Implementations may throw any Throwable.
 */
package drataren.android.storage.file.executor;

import java.io.InputStream;

public interface ReadExecutor<R> {
    R read(InputStream inputStream) throws Throwable;
}
