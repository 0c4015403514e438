/*
 * Assigns an image to one view in a single call. imageResource and imageUrl each clear the other
 * source, and apply sets the chosen one. For a URL, apply tags the view with it and uses a
 * memory-cache hit at once. Otherwise it blanks the view and queues _load on a shared pool: a
 * local path, then the disk cache, then a download. The bitmap is posted to the main thread and
 * set only if the view's tag still equals that URL.
 */
package drataren.android.media.image.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.media.Config;
import drataren.android.media.structure.ImageCache;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.android.storage.file.FileHelper;

/**
 * Sets an image on an ImageView: a resource at once, or a URL loaded in the background from the
 * memory cache, the disk cache in Config.diskStorageDirectory, or the network, in that order.
 * A view that was given another image meanwhile keeps it.
 */
public class ImageFormat {
    /**
     * Static, so every ImageFormat reads and fills the same cache, keyed by URL.
     */
    private static final ImageCache _memoryCache = new ImageCache();
    /**
     * At most three loads run at the same time; any further ones wait in the pool's queue.
     */
    private static final ExecutorService _executor = Executors.newFixedThreadPool(3);
    /**
     * Posts decoded bitmaps back to the main thread, because only that thread may touch the view.
     */
    private static final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private final ImageView _view;
    private int _resId;
    private String _url;

    private ImageFormat(ImageView view) {
        _view = view;
    }

    public static ImageFormat create(ImageView view) {
        return new ImageFormat(view);
    }

    public ImageFormat imageResource(int resId) {
        _resId = resId;
        _url = null;
        return this;
    }

    public ImageFormat imageUrl(String url) {
        _url = url;
        _resId = 0;
        return this;
    }

    public void apply() {
        // The tag records the URL the view wants now. It is null for a resource, so a pending URL
        // load that finishes later no longer matches.
        _view.setTag(_url);
        if (_url == null) {
            // A resource id of 0 clears the image.
            _view.setImageDrawable(_resId == 0 ? null : _view.getContext().getResources().getDrawable(_resId));
            return;
        }

        Bitmap cached = _memoryCache.get(_url);
        if (cached != null) {
            _view.setImageBitmap(cached);
            return;
        }

        // Blanked first, so a reused view does not keep showing its previous image while this one
        // loads.
        _view.setImageDrawable(null);
        final String url = _url;
        final Context context = _view.getContext().getApplicationContext();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = _load(context, url);
                // A failed load caches nothing and leaves the view blank, so a later apply tries
                // again.
                if (bitmap == null)
                    return;
                _memoryCache.put(url, bitmap);
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: apply with URL A, then the view is given URL B before A
                        // finishes. The tag is now B, so A's bitmap is cached but not shown.
                        if (url.equals(_view.getTag()))
                            _view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Returns null for any failure; a thrown exception is printed, not passed on.
     */
    private static Bitmap _load(Context context, String url) {
        try {
            // A leading slash means an absolute file path, decoded directly with no disk cache or
            // network.
            if (url.startsWith("/"))
                return BitmapFactory.decodeFile(url);
            if (url.startsWith("file:") || url.startsWith("content:") || url.startsWith("android.resource:")) {
                InputStream stream = context.getContentResolver().openInputStream(Uri.parse(url));
                try {
                    return BitmapFactory.decodeStream(stream);
                } finally {
                    if (stream != null)
                        stream.close();
                }
            }

            String dir = Config.diskStorageDirectory;
            // The disk file is named by the URL's hashCode in hex, e.g. 255 gives ff. URLs with
            // equal hashCodes map to the same file.
            String name = Integer.toHexString(url.hashCode());
            if (dir != null) {
                File file = new File(dir, name);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    // A cached file that does not decode falls through to a fresh download.
                    if (bitmap != null)
                        return bitmap;
                }
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HTTPS connections use the shared factory that enables TLS 1.2 and 1.3 where the
            // platform supports them.
            if (connection instanceof HttpsURLConnection)
                ((HttpsURLConnection) connection).setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
            try {
                // Any status outside 200 to 299 yields null, e.g. 404 / 100 = 4.
                if (connection.getResponseCode() / 100 != 2)
                    return null;
                InputStream stream = connection.getInputStream();
                try {
                    // With no disk directory, the stream is decoded directly and nothing is
                    // written.
                    if (dir == null)
                        return BitmapFactory.decodeStream(stream);
                    // With a directory, the body is saved first and then decoded from the file. A
                    // later memory miss then finds it on disk.
                    File file = FileHelper.save(dir, name, stream);
                    return BitmapFactory.decodeFile(file.getPath());
                } finally {
                    stream.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
