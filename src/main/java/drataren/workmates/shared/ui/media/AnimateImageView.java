/*
 * Adds nothing to GifImageView but its three standard view constructors, so it can be created in
 * code or inflated from XML, with or without a default style.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * An image view that also plays animated GIFs.
 */
public class AnimateImageView extends GifImageView {
    public AnimateImageView(Context context) {
        super(context);
    }

    public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
