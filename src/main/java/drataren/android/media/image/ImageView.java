/*
 * Extends the platform image view so resource and URL images load through ImageFormat. A
 * transform_color attribute sets a colour-matrix filter, and the drawable is dropped when the view
 * leaves its window. setImageURI converts the Uri to a string and takes the same path as
 * setImageURL.
 */
package drataren.android.media.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.util.AttributeSet;

import drataren.android.media.R;
import drataren.android.media.image.format.ImageFormat;

public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        this(context, null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageView);

            // -1 stands for an absent attribute.
            int transformColor = ta.getColor(R.styleable.ImageView_transform_color, -1);
            if (transformColor != -1) {
                setTransformColor(transformColor);
            }

            ta.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the image on detach, except in the layout editor preview.
        if (!isInEditMode()) {
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageResource(int resId) {
        ImageFormat.create(this)
                   .imageResource(resId)
                   .apply();
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURL(uri.toString());
    }

    public void setImageURL(String imageUrl) {
        ImageFormat.create(this)
                   .imageUrl(imageUrl)
                   .apply();
    }

    public void setTransformColor(int color) {
        // The first four columns of each colour row are zero, so the source colour is ignored and
        // each channel comes only from its offset; the alpha row passes source alpha through
        // unchanged.
        float[] m = {
        /* RED     */ 0,     0,    0,   0, (((0xFF0000 & color))/0xFFFF)
        /* GREEN   */,0,     0,    0,   0, (((0x00FF00 & color))/0x00FF)
        /* BLUE    */,0,     0,    0,   0, (((0x0000FF & color)))
        /* ALPHA   */,0,     0,    0,   1, 0
        };

        super.setColorFilter(new ColorMatrixColorFilter(m));
    }
}
