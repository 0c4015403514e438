/*
 * Writes data to the stream with Java serialization and then flushes it. The Cancellation argument
 * is ignored, so this write cannot be stopped midway.
 */
package drataren.android.storage.file.executor;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

import drataren.android.storage.file.Cancellation;

public class SerializeWriteExecutor<T> implements WriteExecutor<T> {
    @Override
    public void save(T data, OutputStream outputStream, Cancellation cancellation) throws Throwable {
        ObjectOutputStream stream = new ObjectOutputStream(outputStream);
        stream.writeObject(data);
        stream.flush();
    }
}
