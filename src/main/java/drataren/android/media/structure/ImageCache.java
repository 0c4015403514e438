package drataren.android.media.structure;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Bitmap cache whose capacity and entry sizes are counted in kilobytes, not in items.
 */
public class ImageCache extends MemoryCache<Bitmap>
{
    private LruCache<String, Bitmap> _memoryCache;

    public ImageCache()
    {
        this(0);
    }

    /**
     * A size below 1 falls back to a sixth of the maximum heap. For example, a 192 MB heap gives
     * 196608 KB, so the cache holds 32768 KB.
     */
    public ImageCache(int size)
    {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kb unit as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/6th of the available memory for this memory cache.
        if(size < 1)
            size = maxMemory / 6;

        // The capacity must be in KB to match sizeOf. A bitmap under 1024 bytes counts as 0 KB and
        // so takes no capacity.
        _memoryCache = new LruCache<String, Bitmap>(size)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
            {
            }
        };
    }

    /**
     * Every access is synchronized on this instance, so the cache can be shared across threads.
     */
    @Override
    public synchronized Bitmap get(String key)
    {
        return _memoryCache.get(key);
    }

    @Override
    public synchronized void put(String key, Bitmap value)
    {
        _memoryCache.put(key, value);
    }

    @Override
    public synchronized Bitmap remove(String key)
    {
        return _memoryCache.remove(key);
    }

    @Override
    public synchronized void clear()
    {
        _memoryCache.evictAll();
    }
}
