/*
 * Base class for image loaders built on MediaLoader. Subclasses supply the cache-key source and
 * the decoding, while this class adds the requested size to the key and stores results in the
 * process-wide ImageCache. A result is applied to the view only while the view's TAG_TASK tag
 * still refers to this loader. Results are either a Bitmap, which may be cross-faded in, or a File
 * that is turned into a drawable. Afterwards the loader clears that tag if it still holds it and
 * runs the callback.
 */
package drataren.workmates.shared.utilities.Image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.MediaLoader;

import pl.droidsonroids.gif.GifDrawable;

abstract class ImageLoader extends MediaLoader<Object> {
    /**
     * All loaders share one cache, so any later loader with the same key reuses a stored result.
     */
    protected static ImageCache imageCache = ImageCache.instance;

    private String _keyCache;
    /**
     * -1 means no size limit. MATCH_PARENT and WRAP_CONTENT layout widths are negative too, and
     * when both dimensions are negative ImageHelper decodes at full resolution.
     */
    private final int _width;
    private final int _height;

    public ImageLoader(final ImageView imageView, boolean useLayoutParams) {
        super(imageView);
        final ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        _width = lp == null || !useLayoutParams ? -1 : lp.width;
        _height = lp == null || !useLayoutParams ? -1 : lp.height;
    }

    public ImageLoader(final ImageView imageView, int width, int height) {
        super(imageView);
        _width = width;
        _height = height;
    }

    /**
     * Shows a non-zero placeholder resource at once, before loading begins.
     */
    public void start(int drawableRes, Delegate<Object> onImageLoadListener)
    {
        final ImageView imageView = (ImageView) _refView.get();

        if(drawableRes != 0)
            imageView.setImageResource(drawableRes);

        start(onImageLoadListener);
    }

    protected abstract Object loadImage(int reqWidth, int reqHeight);

    @Override
    protected String getKeyCache()
    {
        // Built once and then reused. The size is part of the key so the same source at different
        // sizes is cached separately, for example "photo.jpg|200|-1".
        if(_keyCache == null)
            _keyCache = String.format("%s|%d|%d", onBuildKeyCache(), _width, _height);

        return _keyCache;
    }

    @Override
    protected Object loadObject() {
        return loadImage(_width, _height);
    }

    @Override
    protected Object getObject(String keyCache)
    {
        return imageCache.get(keyCache);
    }

    @Override
    protected void putToCache(String keyCache, Object value)
    {
        imageCache.put(keyCache, value);
    }

    @Override
    protected void setObject(Object result)
    {
        // The view is held weakly, so it may have been collected by the time the result arrives,
        // and then nothing is applied and no callback runs.
        final ImageView imageView = _refView == null ? null : (ImageView) _refView.get();
        if(imageView == null)
            return;

        if(result instanceof Bitmap) {
            final Bitmap bitmap = (Bitmap)result;

            // If the view has since been given to another loader, as when a list row is reused,
            // the tag no longer points here and this bitmap is dropped so it cannot overwrite the
            // newer request.
            final WeakReference<ImageLoader> bitmapWorkerTaskReference = (WeakReference<ImageLoader>) imageView.getTag(TAG_TASK);
            final ImageLoader imageLoader = bitmapWorkerTaskReference == null ? null : bitmapWorkerTaskReference.get();
            if (imageLoader == this) {
                Integer desiredFadeTime = (Integer)imageView.getTag(-1409973607);

                // A positive Integer stored under this tag key is a fade time in milliseconds. The
                // bitmap then cross-fades from the current drawable, or from transparent when
                // there is none.
                if(desiredFadeTime != null && desiredFadeTime > 0){
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                            imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(0x00000000), new BitmapDrawable(imageView.getResources(), bitmap)});
                    imageView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(desiredFadeTime);
                }
                else
                    setObject(imageView, bitmap);
            }
        }
        else {
            // Results that are not bitmaps, such as GIF files, get the same ownership check but no
            // fade.
            final WeakReference<ImageLoader> fileTaskReference = (WeakReference<ImageLoader>) imageView.getTag(TAG_TASK);
            if (fileTaskReference != null && fileTaskReference.get() == this)
                setObject(imageView, result);
        }

        // Clearing the tag unties the view from this loader, while it is still the tagged task.
        final WeakReference<ImageLoader> currentTaskReference = (WeakReference<ImageLoader>) imageView.getTag(TAG_TASK);
        if (currentTaskReference != null && currentTaskReference.get() == this)
            imageView.setTag(TAG_TASK, null);

        // Runs even when the result was dropped as stale.
        executeCallback(imageView, result);
    }

    @Override
    protected void setObject(View tagView, Object result)
    {
        // Bitmaps are set directly. A File is decoded into a drawable, through ImageDecoder on API
        // 28 and later and through the GIF library's GifDrawable before that. A decode failure is
        // logged and leaves the view unchanged, and results of any other type are ignored.
        ImageView imageView = (ImageView)tagView;
        if(result instanceof Bitmap)
            imageView.setImageBitmap((Bitmap)result);

        if(result instanceof File) {
            try {
                File imgPath = (File)result;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(imgPath);
                    Drawable drawable = ImageDecoder.decodeDrawable(source);
                    imageView.setImageDrawable(drawable);
                } else {
                    GifDrawable gifFromBytes = new GifDrawable(imgPath);
                    imageView.setImageDrawable(gifFromBytes);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
