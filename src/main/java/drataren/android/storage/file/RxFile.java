/*
 * Wraps one file that holds one serialized object and exposes loading and saving as Observables.
 * Nothing touches the file until a subscriber arrives, and then the work runs on the RxJava io
 * scheduler. Both paths take the same per-instance lock, so a load and a save on one RxFile never
 * overlap. Two RxFile objects for the same path do not share that lock.
 */
package drataren.android.storage.file;

import java.util.concurrent.Callable;

import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.android.storage.file.executor.SerializeWriteExecutor;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * One file holding one serialized object, loaded and saved off the calling thread.
 */
public class RxFile {
    private final String _dirPath;
    private final String _fileName;
    /**
     * This lock guards every load and save of this instance only. It is not shared per path.
     */
    private final Object _lock = new Object();

    public RxFile(String dirPath, String fileName) {
        _dirPath = dirPath;
        _fileName = fileName;
    }

    /**
     * Emits the saved object, or defaultValue when there is no file.
     */
    public Observable<Object> obsLoad(final Object defaultValue) {
        // When FileHelper.load returns null, the caller's defaultValue is emitted instead, so a
        // missing file yields that default.
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                synchronized (_lock) {
                    try {
                        Object result = FileHelper.load(_dirPath, _fileName, new DeserializeReadExecutor<Object>());
                        return result == null ? defaultValue : result;
                    } catch (Exception e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new Exception(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> obsSave(final Object data) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (_lock) {
                    try {
                        // The null Cancellation means this write cannot be stopped. The Observable
                        // emits true only after save returns without throwing.
                        FileHelper.save(_dirPath, _fileName, data, new SerializeWriteExecutor<Object>(), null);
                        return true;
                    } catch (Exception e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new Exception(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
