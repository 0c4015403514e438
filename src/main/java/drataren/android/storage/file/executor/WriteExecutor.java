/*
 * Writes a value of type T to an opened file stream. Callers may pass the Cancellation as null.
 */
package drataren.android.storage.file.executor;

import java.io.OutputStream;

import drataren.android.storage.file.Cancellation;

public interface WriteExecutor<T> {
    void save(T data, OutputStream outputStream, Cancellation cancellation) throws Throwable;
}
