/*
 * Static entry points choose an ImageLoader subclass for a URL, the API, an Office 365 source or a
 * local file, and start it with an optional placeholder and callback. Each call builds a new
 * loader for that request. Decoding helpers read image bounds first and downsample bitmaps by
 * power-of-two sample sizes. There is also a colour-filter tint and a lookup from file extension
 * to icon.
 */
package drataren.workmates.shared.utilities.Image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import java.util.Map;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.FileHelper;

public class ImageHelper {
    /**
     * A drawableRes of 0 means no placeholder, since ImageLoader.start sets a resource only when
     * it is non-zero. This overload also skips layout-params sizing and the callback.
     */
    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, 0);
    }

    public static void loadImage(ImageView imageView, String url, int drawableRes)
    {
        loadImage(imageView, url, drawableRes, null);
    }

    /**
     * Passes a null directory and a null callback to the full overload.
     */
    public static void loadImage(ImageView imageView, String url, int drawableRes, boolean useLayoutParams)
    {
        loadImage(imageView, url, drawableRes, useLayoutParams, null, null);
    }

    public static void loadImage(ImageView imageView, String url, int drawableRes, Delegate<Object> onMediaLoaded)
    {
        new UrlImageLoader(imageView, url, false, FileHelper.Directory.IMAGES).start(drawableRes, onMediaLoaded);
    }

    /**
     * Same as the six-argument overload with the IMAGES directory, but useLayoutParams comes
     * before drawableRes here and after it in the other overloads.
     */
    public static void loadImage(ImageView imageView, String url, boolean useLayoutParams, int drawableRes, Delegate<Object> onImageLoadListener)
    {
        new UrlImageLoader(imageView, url, useLayoutParams, FileHelper.Directory.IMAGES).start(drawableRes, onImageLoadListener);
    }

    public static void loadImage(ImageView imageView, String url, int drawableRes, boolean useLayoutParams, FileHelper.Directory direct, Delegate<Object> onMediaLoaded)
    {
        new UrlImageLoader(imageView, url, useLayoutParams, direct).start(drawableRes, onMediaLoaded);
    }

    /**
     * Uses UrlOffice365ImageLoader with the given headers and never sizes from layout params.
     */
    public static void loadOffice365Image(Map<String, String> headers, ImageView imageView, String url, int drawableRes, Delegate<Object> onMediaLoaded) {
        new UrlOffice365ImageLoader(headers, imageView, url, false, FileHelper.Directory.IMAGES).start(drawableRes, onMediaLoaded);
    }

    /**
     * Returns without loading when imageView is null, and otherwise sizes from layout params
     * through ApiImageLoader's first constructor.
     */
    public static void loadImageFromApi(ImageView imageView, String keyUrl, Delegate<Object> onMediaLoaded)
    {
        if(imageView == null)
            return;

        new ApiImageLoader(imageView, keyUrl, FileHelper.Directory.IMAGES).start(0, onMediaLoaded);
    }

    public static void loadImageFromApi(ImageView imageView, String keyUrl, int width, int height, Delegate<Object> onMediaLoaded)
    {
        new ApiImageLoader(imageView, keyUrl, width, height, FileHelper.Directory.IMAGES).start(0, onMediaLoaded);
    }

    public static void loadRefreshImageFromApi(ImageView imageView, String keyUrl, Delegate<Object> onMediaLoaded)
    {
        new ApiRefreshImageLoader(imageView, keyUrl, FileHelper.Directory.IMAGES).start(0, onMediaLoaded);
    }

    /**
     * The local path serves as both the file location and the cache key.
     */
    public static void loadImageFromFile(ImageView imageView, String keyCache, int width, int height, Delegate<Object> onMediaLoaded)
    {
        new FileImageLoader(imageView, keyCache, width, height).start(0, onMediaLoaded);
    }

    public static void loadImageFromFile(ImageView imageView, String keyCache, Delegate<Object> onMediaLoaded)
    {
        new FileImageLoader(imageView, keyCache).start(0, onMediaLoaded);
    }

    /**
     * Groups a decoded bitmap with its dimensions and source path.
     */
    public static class DecodeInfo {
        public final int width;
        public final int height;
        public final Bitmap bitmap;
        public final String imgPath;

        public DecodeInfo(int width, int height, Bitmap bitmap, String imgPath) {
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
            this.imgPath = imgPath;
        }
    }

    /**
     * Builds a colour matrix whose RGB rows have zero coefficients and only offsets, so every
     * pixel's colour is replaced by the given colour while the fourth row keeps its original
     * alpha. The result is a flat silhouette in that colour, and the colour's own alpha byte is
     * not used.
     */
    public static void setFilterColor(ImageView imageView, int color)
    {
        float red = (0x00ff0000 & color) / 0xffff;
        float green = (0x0000ff00 & color) / 0xff;
        float blue = 0x000000ff & color;
        float alpha = 0;

        float[] mat = new float[]
                {
                        0f, 0, 0, 0, red,
                        0, 0, 0, 0, green,
                        0, 0, 0, 0, blue,
                        0, 0, 0, 1, alpha
                };

        imageView.setColorFilter(new ColorMatrixColorFilter(mat));
    }

    public static class DecodeSize {
        public final int width;
        public final int height;

        public DecodeSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
     * filled. If the file cannot be decoded, BitmapFactory reports both as -1.
     */
    public static DecodeSize decodeSize(String imgPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, options);

        return new DecodeSize(options.outWidth, options.outHeight);
    }

    /**
     * Decodes twice. The bounds-only pass reads the size so calculateInSampleSizeImage can pick a
     * sample size, then the second pass decodes the pixels at that reduced scale. Returns null if
     * the file cannot be decoded.
     */
    public static Bitmap decodeFile(String imgPath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = calculateInSampleSizeImage(options, reqWidth, reqHeight);
        // Must be reset, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Decodes at full resolution with no sampling.
     */
    public static Bitmap decodeOrgFile(String imgPath) {
        return BitmapFactory.decodeFile(imgPath);
    }

    /**
     * Uses the same two-pass sampling as decodeFile, but reads a drawable resource instead of a
     * file.
     */
    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSizeImage(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns a power-of-two sample size. When neither requested dimension is at least 1, it
     * returns 1 for a full-size decode. When only one is missing, it is derived from the image's
     * aspect ratio, so an image 4000 wide by 3000 high with reqHeight 600 gets reqWidth 800.
     */
    public static int calculateInSampleSizeImage(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int minLen = 600;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (reqWidth < 1 && reqHeight < 1)
            return inSampleSize;

        final int halfHeight = height / 2;
        final int halfWidth = width / 2;

        if (reqWidth < 1) {
            reqWidth = (int) ((float) reqHeight * width / height);
        }

        if (reqHeight < 1) {
            reqHeight = (int) ((float) reqWidth * height / width);
        }

        // Double the sample size while either half dimension still exceeds the requested size.
        while (halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }

        // For 4000×3000 requested at 800×600, the halves are 2000 and 1500, and the loop doubles
        // 1→2→4, stopping once 375 ≤ 600 and 500 ≤ 800. Requests of at most 600 in both dimensions
        // return here; at 300×300 the loop reaches 8 and returns it.
        if (reqWidth <= minLen && reqHeight <= minLen) {
            return inSampleSize;
        }

        // For large targets, sample down one more step if the image stays well above the requested size.
        final int nextSampleSize = inSampleSize * 2;
        // This holds roughly when the image decoded at inSampleSize would still be larger than the
        // request in both dimensions. Continuing 4000×3000 at 800×600: 750 − 375 = 375 > 300 and
        // 1000 − 500 = 500 > 400, so the result becomes 8, a 500×375 decode.
        if (height / inSampleSize - height / nextSampleSize > reqHeight / 2
                && width / inSampleSize - width / nextSampleSize > reqWidth / 2) {
            inSampleSize = nextSampleSize;
        }

        return inSampleSize;
    }

    /**
     * Clears both the bitmap and the drawable so the view drops its reference to the old image,
     * then requests a new layout since the content size changed.
     */
    public static void dispose(ImageView imgView){
        imgView.setImageBitmap(null);
        imgView.setImageDrawable(null);
        imgView.requestLayout();
    }

    /**
     * Expects the extension with its leading dot and matches it without regard to case, so ".PDF"
     * gives the PDF icon, and isSVG picks the _svg variant. Unknown extensions, including ".jpeg",
     * fall back to the text icon, and a null extension throws NullPointerException.
     */
    public static int getImgByExtension(String extension, boolean isSVG){
        switch (extension.toLowerCase()){
            case ".pdf": return isSVG ? R.drawable.ic_pdf_svg : R.drawable.ic_pdf;
            case ".ppt":
            case ".pptx":return isSVG ? R.drawable.ic_ppt_svg : R.drawable.ic_ppt;
            case ".xls":
            case ".xlsx":return isSVG ? R.drawable.ic_xls_svg : R.drawable.ic_xls;
            case ".doc":
            case ".docx":return isSVG ? R.drawable.ic_doc_svg : R.drawable.ic_doc;
            case ".rtf":
            case ".txt": return isSVG ? R.drawable.ic_txt_svg : R.drawable.ic_txt;
            case ".png": return isSVG ? R.drawable.ic_png_svg : R.drawable.ic_png;
            case ".jpg": return isSVG ? R.drawable.ic_jpg_svg : R.drawable.ic_jpg;
            case ".csv": return isSVG ? R.drawable.ic_csv_svg : R.drawable.ic_csv;
            case ".zip": return isSVG ? R.drawable.ic_zip_svg : R.drawable.ic_zip;
            case ".mp3": return isSVG ? R.drawable.ic_mp3_svg : R.drawable.ic_mp3;
            case ".mov": return isSVG ? R.drawable.ic_mov_svg : R.drawable.ic_mov;
            default: return isSVG ? R.drawable.ic_txt_svg : R.drawable.ic_txt;
        }
    }
}
