package drataren.workmates.shared.utilities.Image;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;

/**
 * A single instance is shared across the process. It holds Bitmap values and File values in one
 * LRU keyed by string.
 */
public class ImageCache {
    public static ImageCache instance = new ImageCache();

    final private LruCache<String, Object> _memoryCache;

    private ImageCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        _memoryCache = new LruCache<String, Object>(cacheSize) {
            @Override
            protected int sizeOf(String key, Object value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if(value instanceof Bitmap)
                    return ((Bitmap)value).getByteCount() / 1024;
                else if(value instanceof File)
                    return Integer.parseInt(String.valueOf(((File)value).length() / 1024));

                // Any other value type falls back to LruCache's default size of 1.
                return super.sizeOf(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
            }
        };
    }

    public Object get(String key)
    {
        return _memoryCache.get(key);
    }

    public Object remove(String key)
    {
        return _memoryCache.remove(key);
    }

    public void put(String key, Object value)
    {
        _memoryCache.put(key, value);
    }
}
