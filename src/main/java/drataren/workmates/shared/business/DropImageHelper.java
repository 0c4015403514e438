/*
 * Loads an image from a given path or a resource id, decodes it into a bitmap and emits the result
 * to an RxJava subscriber. A resource id is resolved to a cached file in the images directory,
 * which is downloaded and saved first when absent. The static _lastTime acts as a request token:
 * every new request and every cancel overwrite it, and a running job compares it with the value
 * captured at creation, so only the newest request decodes and emits. The last successful result
 * is kept in _refDecodeInfo through a weak reference.
 */
package drataren.workmates.shared.business;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Date;

import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;

public class DropImageHelper {
    /**
     * Millisecond timestamp of the most recent request or cancel, shared by all requests and read
     * by running jobs to tell whether they are stale.
     */
    private static long _lastTime;
    private static WeakReference<ImageHelper.DecodeInfo> _refDecodeInfo = new WeakReference<>(null);

    //region Action
    public static void cancelDecodeInfo() {
        Date date = new Date();
        _lastTime = date.getTime();
    }

    /**
     * Returns the last decoded result, or null when nothing was decoded since the latest request
     * or the garbage collector has cleared it.
     */
    public static ImageHelper.DecodeInfo getDecodeInfo() {
        return _refDecodeInfo != null ? _refDecodeInfo.get() : null;
    }
    //endregion

    public static Observable<ImageHelper.DecodeInfo> getDecodeInfo(final String imgPath, final String resourceId) {
        final Date date = new Date();
        _lastTime = date.getTime();
        // Clears the previous result so the no-argument getDecodeInfo returns null until this
        // request finishes decoding.
        _refDecodeInfo = new WeakReference<>(null);
        // Captured when the Observable is built, not when it is subscribed, so a request or cancel
        // made before subscription already makes this one stale.
        final long executeTime = _lastTime;
        return Observable.create(new Observable.OnSubscribe<ImageHelper.DecodeInfo>() {
            @Override
            public void call(Subscriber<? super ImageHelper.DecodeInfo> subscriber) {
                String path = imgPath;
                InputStream inputStream = null;
                if (StringHelper.isEmpty(path) && !StringHelper.isEmpty(resourceId)) {
                    String fileName;
                    // The cache name comes from the id, so id 42 maps to DROP_42 and is downloaded
                    // only while no such file exists.
                    fileName = String.format("DROP_%s", resourceId);
                    File file = FileHelper.loadFile(FileHelper.Directory.IMAGES, fileName);
                    if (file == null) {
                        URLConnection conn = null;
                        try {
                            conn = NetworkHelper.getConnection(WebApiUrl.getCropResourceUrl(resourceId, null));
                            inputStream = conn.getInputStream();
                            FileHelper.saveImage(FileHelper.Directory.IMAGES, fileName, inputStream, null);
                            file = FileHelper.loadFile(FileHelper.Directory.IMAGES, fileName);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            // A failed download emits null like a failed decode, unless a newer
                            // request made this one stale.
                            if (executeTime == _lastTime)
                                subscriber.onNext(null);
                        } finally {
                            if (inputStream != null)
                                try {
                                    inputStream.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                            if (conn instanceof HttpURLConnection)
                                ((HttpURLConnection) conn).disconnect();
                        }
                    }

                    // If saving failed or the file is missing, path stays empty, so nothing is
                    // decoded and the subscriber gets only onCompleted.
                    if (file != null && file.exists()) {
                        path = file.getAbsolutePath();
                    }
                }

                // Only decode if no newer request was started in the meantime
                if (!StringHelper.isEmpty(path) && executeTime == _lastTime) {
                    Bitmap bitmap = ImageHelper.decodeOrgFile(path);
                    if (bitmap != null) {
                        ImageHelper.DecodeInfo decodeInfo = new ImageHelper.DecodeInfo(bitmap.getWidth(), bitmap.getHeight(), bitmap, path);
                        _refDecodeInfo = new WeakReference<>(decodeInfo);
                        subscriber.onNext(decodeInfo);
                    } else subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }
}
