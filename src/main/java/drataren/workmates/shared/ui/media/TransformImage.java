/*
 * Tints the whole image with one solid color while keeping each pixel's alpha, through a color
 * matrix filter set from the transform_color attribute or from code.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import drataren.workmates.R;

public class TransformImage extends ImageView {

    public TransformImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray data = context.obtainStyledAttributes(attrs, R.styleable.ImageView);
            // -1 is the fallback when the attribute is missing, so only other values install a
            // filter.
            int color = data.getColor(R.styleable.ImageView_transform_color, -1);
            if (color != -1) {
                setTransformColor(color);
            }
            data.recycle();
        }

    }


    public void setTransformColor(Integer transformColor) {
        // Null removes the tint by clearing the color filter.
        if (transformColor == null) {
            removeTransformColor();
        } else {

            int red = (transformColor & 0xFF0000) / 0xFFFF;
            int green = (transformColor & 0xFF00) / 0xFF;
            int blue = transformColor & 0xFF;

            // Each color row ignores the source channels and outputs only its constant offset,
            // while the last row copies the source alpha, so the image keeps its shape and
            // transparency.
            float[] matrix = {0, 0, 0, 0, red
                    , 0, 0, 0, 0, green
                    , 0, 0, 0, 0, blue
                    , 0, 0, 0, 1, 0};

            ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            super.setColorFilter(colorFilter);
        }
    }

    public void removeTransformColor() {
        setColorFilter(null);
    }
}
