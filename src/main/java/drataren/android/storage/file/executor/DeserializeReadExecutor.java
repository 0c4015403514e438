/*
 * Reads one Java-serialized object from the stream. The cast to R is unchecked, so a type mismatch
 * surfaces later, where the caller uses the value.
 */
package drataren.android.storage.file.executor;

import java.io.InputStream;
import java.io.ObjectInputStream;

public class DeserializeReadExecutor<R> implements ReadExecutor<R> {
    @SuppressWarnings("unchecked")
    @Override
    public R read(InputStream inputStream) throws Throwable {
        return (R) new ObjectInputStream(inputStream).readObject();
    }
}
