/*
 * Loads an image from a local file whose path also serves as the cache key. GIF files are returned
 * as the File itself so the view can show them as a drawable, and other files are decoded to a
 * bitmap that ImageHelper scales to the requested size.
 */
package drataren.workmates.shared.utilities.Image;

import android.content.res.Resources;
import android.widget.ImageView;

import java.io.File;

import drataren.workmates.shared.utilities.FileHelper;

public class FileImageLoader extends ImageLoader {
    protected final Resources _resources;
    protected final int _drawableRes;
    protected final String _keyCache;

    public FileImageLoader(ImageView view, String keyCache) {
        super(view, true);
        _keyCache = keyCache;
        _resources = null;
        _drawableRes = 0;
    }

    public FileImageLoader(ImageView view, String keyCache, int width, int height) {
        super(view, width, height);
        _keyCache = keyCache;
        _resources = null;
        _drawableRes = 0;
    }

    @Override
    protected String onBuildKeyCache()
    {
        return _keyCache;
    }

    @Override
    protected Object loadImage(int reqWidth, int reqHeight) {
        // reqWidth and reqHeight are -1 when no size applies, which makes decodeFile use a sample
        // size of 1, a full-resolution decode.
        File file = new File(_keyCache);

        // A GIF is returned undecoded as a File, which ImageLoader.setObject turns into a drawable
        // instead of a still bitmap.
        if(FileHelper.isGifFile(file))
            return file;

        if(_drawableRes != 0)
            return ImageHelper.decodeResource(_resources, _drawableRes, reqWidth, reqHeight);

        return ImageHelper.decodeFile(_keyCache, reqWidth, reqHeight);
    }
}
